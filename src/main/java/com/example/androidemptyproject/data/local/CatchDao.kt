/*
 * Room queries over the catches table, read and cleared per trip through tripId, with catches
 * inserted as a batch.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface CatchDao {
    @Query("SELECT * FROM catches WHERE tripId = :tripId ORDER BY id")
    suspend fun byTrip(tripId: Long): List<CatchEntity>

    @Query("SELECT * FROM catches")
    suspend fun getAll(): List<CatchEntity>

    /**
     * Only catches whose photoPath is neither null nor empty, highest id first.
     */
    @Query("SELECT * FROM catches WHERE photoPath IS NOT NULL AND photoPath != '' ORDER BY id DESC")
    suspend fun withPhotos(): List<CatchEntity>

    @Insert
    suspend fun insertAll(catches: List<CatchEntity>)

    @Query("DELETE FROM catches WHERE tripId = :tripId")
    suspend fun deleteByTrip(tripId: Long)
}
