/*
 * Room access to tackle_rig_plans. Besides the whole-row update, narrow UPDATE queries rewrite
 * chosen sync, counter or wear columns by id and leave the rest of the row untouched. Each query
 * sets absolute values rather than incrementing, so callers must compute the new totals
 * themselves.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface TackleRigPlanDao {
    @Query("SELECT * FROM tackle_rig_plans ORDER BY createdAt DESC")
    suspend fun getAll(): List<TackleRigPlanEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM tackle_rig_plans WHERE id = :id")
    suspend fun getById(id: Long): TackleRigPlanEntity?

    @Insert
    suspend fun insert(plan: TackleRigPlanEntity): Long

    @Update
    suspend fun update(plan: TackleRigPlanEntity)

    /**
     * Both columns are written in one statement, so the state and its receipt id change together.
     */
    @Query("UPDATE tackle_rig_plans SET syncState = :syncState, syncReceiptId = :receiptId WHERE id = :id")
    suspend fun updateSyncState(id: Long, syncState: String, receiptId: String)

    @Query("UPDATE tackle_rig_plans SET useCount = :useCount, breakCount = :breakCount WHERE id = :id")
    suspend fun updateUsageStats(id: Long, useCount: Int, breakCount: Int)

    @Query("UPDATE tackle_rig_plans SET wearPct = :wearPct WHERE id = :id")
    suspend fun updateWearPct(id: Long, wearPct: Int)

    /**
     * Like updateUsageStats, this overwrites useCount and breakCount, so whichever call runs last
     * wins.
     */
    @Query("UPDATE tackle_rig_plans SET useCount = :useCount, breakCount = :breakCount, totalCaughtKg = :totalCaughtKg WHERE id = :id")
    suspend fun updateCombatStats(id: Long, useCount: Int, breakCount: Int, totalCaughtKg: Double)

    @Query("DELETE FROM tackle_rig_plans WHERE id = :id")
    suspend fun delete(id: Long)
}
