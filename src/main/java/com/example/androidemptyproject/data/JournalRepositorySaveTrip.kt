/*
 * Saves a trip and replaces its catches, then refreshes data derived from them: rig usage stats
 * for the old and new rig plans, gear wear when the trip first becomes ended, and the recipe's
 * worked flag.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.TripEntity

/** 保存出钓记录及其鱼获，并同步钓组使用统计、装备损耗与配方标记，返回出钓 id。 */
internal suspend fun JournalRepository.saveTripEntity(trip: TripEntity, catches: List<CatchEntity>): Long {
    // The stored row is read before the update so that the previous rig plan and status can still
    // be compared afterwards.
    val prev = if (trip.id > 0) getTripDao().getById(trip.id) else null
    val tripId = if (trip.id == 0L) {
        getTripDao().insert(trip)
    } else {
        getTripDao().update(trip)
        trip.id
    }
    // Catches are replaced wholesale: old rows are deleted, then new ones are inserted with id
    // reset to 0 so each gets a fresh key under this trip.
    getCatchDao().deleteByTrip(tripId)
    if (catches.isNotEmpty()) {
        getCatchDao().insertAll(catches.map { it.copy(tripId = tripId, id = 0L) })
    }
    // The previous plan is synced too, so a plan the trip was switched away from is recounted.
    prev?.rigPlanId?.let { syncRigUsageStats(it) }
    trip.rigPlanId?.let { syncRigUsageStats(it) }
    // 仅在本次保存使出钓首次变为已结束时计入装备损耗
    if (trip.status == "ended" && (prev?.status != "ended")) {
        applyTripGearWear(trip, JournalStats.totalCatchWeightKg(catches))
    }
    val rid = trip.recipeId
    // Unlike gear wear, the recipe flag is resynced on every save of an ended trip.
    if (trip.status == "ended" && rid != null) {
        syncRecipeWorkedFlag(rid)
    }
    return tripId
}
