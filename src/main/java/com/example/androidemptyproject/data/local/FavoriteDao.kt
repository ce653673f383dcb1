/*
 * Room access to favorites, keyed by articleId: add, remove, membership check and count.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FavoriteDao {
    /**
     * With REPLACE, adding an article that is already a favorite overwrites its row, so createdAt
     * takes the new entity's value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun add(favorite: FavoriteEntity)

    @Query("DELETE FROM favorites WHERE articleId = :articleId")
    suspend fun remove(articleId: String)

    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE articleId = :articleId)")
    suspend fun isFavorite(articleId: String): Boolean

    @Query("SELECT COUNT(*) FROM favorites")
    suspend fun count(): Int
}
