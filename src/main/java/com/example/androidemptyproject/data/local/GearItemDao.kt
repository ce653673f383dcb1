/*
 * Suspend Room access to gear_items. Whole-row writes go through the entity, while wear servicing
 * and deletion address a row by id only.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface GearItemDao {
    /**
     * Sorted by the type text first, then newest first within each type.
     */
    @Query("SELECT * FROM gear_items ORDER BY type, createdAt DESC")
    suspend fun getAll(): List<GearItemEntity>

    @Insert
    suspend fun insert(item: GearItemEntity): Long

    @Update
    suspend fun update(item: GearItemEntity)

    /**
     * servicedAt defaults to the time of the call. An unknown id matches no row, so nothing
     * changes and no error is raised.
     */
    @Query("UPDATE gear_items SET wearPct = 0, lastServicedAt = :servicedAt WHERE id = :id")
    suspend fun resetWear(id: Long, servicedAt: Long = System.currentTimeMillis())

    @Query("DELETE FROM gear_items WHERE id = :id")
    suspend fun delete(id: Long)
}
