/*
 * Room access to the bait_recipes table: list newest first, fetch one by id, insert returning the
 * new row id, update, delete by id and count.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface BaitRecipeDao {
    /**
     * Newest recipes come first by createdAt; rows with equal timestamps have no set order.
     */
    @Query("SELECT * FROM bait_recipes ORDER BY createdAt DESC")
    suspend fun getAll(): List<BaitRecipeEntity>

    @Query("SELECT * FROM bait_recipes WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): BaitRecipeEntity?

    @Insert
    suspend fun insert(recipe: BaitRecipeEntity): Long

    @Update
    suspend fun update(recipe: BaitRecipeEntity)

    @Query("DELETE FROM bait_recipes WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("SELECT COUNT(*) FROM bait_recipes")
    suspend fun count(): Int
}
