/*
 * Room access to the spots table: list with highest id first, fetch by id, insert returning the
 * new id, update, delete and count.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface SpotDao {
    @Query("SELECT * FROM spots ORDER BY id DESC")
    suspend fun getAll(): List<SpotEntity>

    /**
     * Null when no spot has this id.
     */
    @Query("SELECT * FROM spots WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): SpotEntity?

    @Insert
    suspend fun insert(spot: SpotEntity): Long

    @Update
    suspend fun update(spot: SpotEntity)

    @Query("DELETE FROM spots WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("SELECT COUNT(*) FROM spots")
    suspend fun count(): Int
}
