/*
 * Reads and writes the one daily_quiz row per day; saving for a day that already has a row
 * replaces it.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DailyQuizDao {
    @Query("SELECT * FROM daily_quiz WHERE day = :day LIMIT 1")
    suspend fun getByDay(day: String): DailyQuizEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(answer: DailyQuizEntity)
}
