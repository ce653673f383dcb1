/*
 * Room access to the trips table: inserts return the new row id, whole-table and per-spot lists
 * come newest tripDate first, and the other filters keep only rows with isEnded = 1.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface TripDao {
    @Insert
    suspend fun insert(trip: TripEntity): Long

    @Update
    suspend fun update(trip: TripEntity)

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM trips WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): TripEntity?

    @Query("SELECT * FROM trips ORDER BY tripDate DESC")
    suspend fun getAll(): List<TripEntity>

    @Query("SELECT * FROM trips WHERE spotId = :spotId ORDER BY tripDate DESC")
    suspend fun bySpot(spotId: Long): List<TripEntity>

    /**
     * Has no ORDER BY, so callers get rows in whatever order SQLite returns.
     */
    @Query("SELECT * FROM trips WHERE recipeId = :recipeId AND isEnded = 1")
    suspend fun endedByRecipe(recipeId: Long): List<TripEntity>

    @Query("SELECT * FROM trips WHERE rigPlanId = :rigPlanId AND isEnded = 1")
    suspend fun endedByRigPlan(rigPlanId: Long): List<TripEntity>

    @Query("SELECT * FROM trips WHERE isEnded = 1")
    suspend fun getEnded(): List<TripEntity>

    @Query("SELECT COUNT(*) FROM trips WHERE isEnded = 1")
    suspend fun endedCount(): Int

    /**
     * An id with no matching row deletes nothing and throws no error.
     */
    @Query("DELETE FROM trips WHERE id = :id")
    suspend fun delete(id: Long)
}
