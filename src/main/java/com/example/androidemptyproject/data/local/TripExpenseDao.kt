/*
 * Room access to trip_expenses: all rows newest first, the rows of one trip, the sum of every
 * amount, insert and delete.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface TripExpenseDao {
    @Query("SELECT * FROM trip_expenses ORDER BY createdAt DESC")
    suspend fun getAll(): List<TripExpenseEntity>

    /**
     * Expenses whose tripId is null never match, because SQL equality with null is not true.
     */
    @Query("SELECT * FROM trip_expenses WHERE tripId = :tripId")
    suspend fun byTrip(tripId: Long): List<TripExpenseEntity>

    /** Null when there are no rows. */
    @Query("SELECT SUM(amount) FROM trip_expenses")
    suspend fun totalAmount(): Double?

    @Insert
    suspend fun insert(item: TripExpenseEntity): Long

    @Delete
    suspend fun delete(item: TripExpenseEntity)
}
