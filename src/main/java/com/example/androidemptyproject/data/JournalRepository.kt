/*
 * Wraps the Room DAOs of AppDatabase behind suspend functions that switch to Dispatchers.IO. It
 * covers spots, trips with their catches, gear items, rig plans, bait recipes, trip expenses and
 * article read progress. Saving or deleting a trip is the central path: the trip's catches are
 * replaced wholesale, and for ended trips the gear wear, rig plan combat stats and recipe worked
 * flag are recomputed from stored rows. The three @PublishedApi helpers do not switch dispatcher
 * themselves. They are called only from inside saveTrip and deleteTrip, which already run on IO.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.data.local.BaitRecipeEntity
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.GearItemEntity
import com.example.androidemptyproject.data.local.ReadProgressEntity
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.data.local.TackleRigPlanEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.data.local.TripExpenseEntity
import com.example.androidemptyproject.data.local.TripWithCatches
import com.example.androidemptyproject.data.tackle.GearMaintenanceEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 钓点库与钓鱼日志仓库，统一封装 Room DAO 调用。
 */
class JournalRepository(
    @PublishedApi internal val db: AppDatabase,
) {
    /**
     * Each getter calls db again on every access rather than holding a DAO instance, so the
     * repository itself keeps no state beyond db.
     */
    @PublishedApi internal val spotDao get() = db.spotDao()
    @PublishedApi internal val tripDao get() = db.tripDao()
    @PublishedApi internal val catchDao get() = db.catchDao()
    private val favoriteDao get() = db.favoriteDao()
    private val readDao get() = db.readProgressDao()
    private val quizDao get() = db.dailyQuizDao()

    suspend fun getSpots(): List<SpotEntity> = withContext(Dispatchers.IO) { spotDao.getAll() }

    suspend fun getSpot(id: Long): SpotEntity? = withContext(Dispatchers.IO) { spotDao.getById(id) }

    suspend fun saveSpot(spot: SpotEntity): Long = withContext(Dispatchers.IO) {
        // An id of 0 marks a new row: insert returns the generated id. Otherwise the row is
        // updated and the caller's id is returned, so callers always get the row's id back.
        if (spot.id == 0L) spotDao.insert(spot) else { spotDao.update(spot); spot.id }
    }

    suspend fun deleteSpot(id: Long) = withContext(Dispatchers.IO) { spotDao.delete(id) }

    /**
     * With the default false every trip is returned; true limits the list to the DAO's notion of
     * ended trips.
     */
    suspend fun getTrips(endedOnly: Boolean = false): List<TripEntity> = withContext(Dispatchers.IO) {
        if (endedOnly) tripDao.getEnded() else tripDao.getAll()
    }

    suspend fun getTripWithCatches(id: Long): TripWithCatches? = withContext(Dispatchers.IO) {
        // A missing trip returns null before any catch query runs.
        val trip = tripDao.getById(id) ?: return@withContext null
        TripWithCatches(trip, catchDao.byTrip(id))
    }

    /** 保存出钓记录及其鱼获，并同步钓组使用统计、装备损耗与配方标记，返回出钓 id。 */
    suspend fun saveTrip(trip: TripEntity, catches: List<CatchEntity>): Long = withContext(Dispatchers.IO) {
        // The stored row is read before the update so that the previous rig plan and status can
        // still be compared afterwards.
        val prev = if (trip.id > 0) tripDao.getById(trip.id) else null
        val tripId = if (trip.id == 0L) {
            tripDao.insert(trip)
        } else {
            tripDao.update(trip)
            trip.id
        }
        // Catches are replaced wholesale: old rows are deleted, then new ones are inserted with id
        // reset to 0 so each gets a fresh key under this trip. Example: a trip inserted as id 7
        // turns catches carrying tripId 0 into tripId 7.
        catchDao.deleteByTrip(tripId)
        if (catches.isNotEmpty()) {
            catchDao.insertAll(catches.map { it.copy(tripId = tripId, id = 0L) })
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
        tripId
    }

    suspend fun deleteTrip(id: Long) = withContext(Dispatchers.IO) {
        // The trip is read before deletion so its rigPlanId and recipeId are still known when the
        // stats are resynced after its rows are gone.
        val trip = tripDao.getById(id)
        catchDao.deleteByTrip(id)
        tripDao.delete(id)
        trip?.rigPlanId?.let { syncRigUsageStats(it) }
        // A recipe's lastWorked flag is only ever set to true, so deleting its last successful
        // trip leaves the flag true.
        trip?.recipeId?.let { syncRecipeWorkedFlag(it) }
    }

    /** 钓组战力：统计该套方案名下已完成航次的次数、切线次数与钓获总重，写回钓组方案实体 */
    @PublishedApi internal suspend fun syncRigUsageStats(rigPlanId: Long) {
        // Here catchCount is the number of ended trips on the plan, not a fish count. Example:
        // three ended trips, one with rigOutcome "切主线", gives catchCount 3 and lineBreakCount 1.
        val linkedTrips = tripDao.endedByRigPlan(rigPlanId)
        val catchCount = linkedTrips.size
        val lineBreakCount = linkedTrips.count {
            it.rigOutcome == "切子线" || it.rigOutcome == "切主线"
        }
        // Catches are queried once per linked trip and summed into total kilograms.
        val totalKg = linkedTrips.sumOf { trip ->
            JournalStats.totalCatchWeightKg(catchDao.byTrip(trip.id))
        }
        db.tackleRigPlanDao().updateCombatStats(rigPlanId, catchCount, lineBreakCount, totalKg)
    }

    /** 出海磨损：按钓获强度反哺钓组/器材磨损度 */
    @PublishedApi internal suspend fun applyTripGearWear(trip: TripEntity, caughtKg: Double) {
        // A rigPlanId that points to no plan leaves rigPlan null, which also changes the gear
        // matching below.
        val rigPlan = trip.rigPlanId?.let { db.tackleRigPlanDao().getById(it) }
        if (rigPlan != null) {
            val dWear = GearMaintenanceEngine.calculateTripWearDelta(
                trip.durationMinutes, caughtKg, trip.rigOutcome, "配线方案",
            )
            // Wear is clamped to 0..100. Example: 95 plus a delta of 8 stores 100.
            db.tackleRigPlanDao().updateWearPct(rigPlan.id, (rigPlan.wearPct + dWear).coerceIn(0, 100))
        }
        // Every gear item is checked against the trip.
        db.gearItemDao().getAll().forEach { item ->
            // 钩线关联 + 类型兜底（竿、漂始终计入；未绑钓组时也计入含"线"字样的器材）
            val matchRig = rigPlan != null && (
                item.name == rigPlan.title ||
                item.spec.contains("主${rigPlan.mainLineNo}#") ||
                item.spec.contains("子${rigPlan.subLineNo}#")
            )
            // Items whose type contains "竿" or "漂" always count. Items with "线" count by type only
            // when there is no rig plan; with a plan they must match it.
            val typeCompat = item.type.contains("竿") || (rigPlan == null && item.type.contains("线")) || item.type.contains("漂")
            
            if (matchRig || typeCompat) {
                val dWear = GearMaintenanceEngine.calculateTripWearDelta(
                    trip.durationMinutes, caughtKg, trip.rigOutcome, item.type,
                )
                // Each counted item gets one more use and its own wear delta based on its type,
                // clamped to 0..100.
                db.gearItemDao().update(
                    item.copy(
                        usageCount = item.usageCount + 1,
                        wearPct = (item.wearPct + dWear).coerceIn(0, 100),
                    ),
                )
            }
        }
    }

    suspend fun serviceGearItem(id: Long) = withContext(Dispatchers.IO) {
        // Resetting gear wear also passes the current time to the DAO. Servicing a rig plan only
        // sets its wear to 0.
        db.gearItemDao().resetWear(id, System.currentTimeMillis())
    }

    suspend fun serviceRigPlan(id: Long) = withContext(Dispatchers.IO) {
        db.tackleRigPlanDao().updateWearPct(id, 0)
    }

    /** 诱料战果：有过钓获即标记配方 lastWorked 为真 */
    @PublishedApi internal suspend fun syncRecipeWorkedFlag(recipeId: Long) {
        // An unknown recipe id returns without doing anything.
        val recipe = db.baitRecipeDao().getById(recipeId) ?: return
        val linkedTrips = tripDao.endedByRecipe(recipeId)
        // The recipe counts as worked if any ended trip linked to it has a total catch count above
        // 0.
        val worked = linkedTrips.any { trip ->
            catchDao.byTrip(trip.id).sumOf { it.count } > 0
        }
        if (worked && !recipe.lastWorked) {
            db.baitRecipeDao().update(recipe.copy(lastWorked = true))
        }
    }

    suspend fun tripsForSpot(spotId: Long): List<TripEntity> = withContext(Dispatchers.IO) {
        tripDao.bySpot(spotId)
    }

    suspend fun summary(): JournalSummary = withContext(Dispatchers.IO) {
        // The trip count covers ended trips only, while the catch totals include catches on trips
        // that have not ended.
        val allCatches = catchDao.getAll()
        JournalSummary(
            tripDao.endedCount(),
            allCatches.sumOf { it.count },
            JournalStats.totalCatchWeightKg(allCatches),
        )
    }

    suspend fun allCatches(): List<CatchEntity> = withContext(Dispatchers.IO) {
        catchDao.getAll()
    }

    suspend fun favoriteCount(): Int = withContext(Dispatchers.IO) { favoriteDao.count() }

    suspend fun readCount(): Int = withContext(Dispatchers.IO) { readDao.count() }

    suspend fun spotCount(): Int = withContext(Dispatchers.IO) { spotDao.count() }

    // ---- 收藏 / 已读 ----

    fun favoriteDao() = favoriteDao

    fun readProgressDao() = readDao

    fun dailyQuizDao() = quizDao

    fun gearItemDao() = db.gearItemDao()

    fun tripExpenseDao() = db.tripExpenseDao()

    /**
     * Gear items and expenses are always inserted, with no id check like saveSpot's.
     */
    suspend fun saveGearItem(item: GearItemEntity): Long = withContext(Dispatchers.IO) {
        db.gearItemDao().insert(item)
    }

    suspend fun saveTripExpense(item: TripExpenseEntity): Long = withContext(Dispatchers.IO) {
        db.tripExpenseDao().insert(item)
    }

    suspend fun expenseSumForTrips(ids: List<Long>): Double = withContext(Dispatchers.IO) {
        // Expenses are fetched once per id, so a duplicate id in the list is counted twice.
        ids.sumOf { tripId -> db.tripExpenseDao().byTrip(tripId).sumOf { it.amount } }
    }

    suspend fun expensesForTrip(tripId: Long): Double = withContext(Dispatchers.IO) {
        db.tripExpenseDao().byTrip(tripId).sumOf { it.amount }
    }

    suspend fun expensesByCategory(): Map<String, Double> = withContext(Dispatchers.IO) {
        // A blank category, including one made only of whitespace, is grouped under "其他".
        db.tripExpenseDao().getAll()
            .groupBy { it.category.ifBlank { "其他" } }
            .mapValues { it.value.sumOf { e -> e.amount } }
    }

    // ---- 诱料配方 ----

    suspend fun getBaitRecipes(): List<BaitRecipeEntity> = withContext(Dispatchers.IO) {
        db.baitRecipeDao().getAll()
    }

    suspend fun getBaitRecipe(id: Long): BaitRecipeEntity? = withContext(Dispatchers.IO) {
        db.baitRecipeDao().getById(id)
    }

    suspend fun saveBaitRecipe(recipe: BaitRecipeEntity): Long = withContext(Dispatchers.IO) {
        val dao = db.baitRecipeDao()
        // Uses the same id-0 insert-or-update rule as saveSpot.
        if (recipe.id == 0L) dao.insert(recipe) else { dao.update(recipe); recipe.id }
    }

    suspend fun deleteBaitRecipe(id: Long) = withContext(Dispatchers.IO) {
        db.baitRecipeDao().delete(id)
    }

    suspend fun baitRecipeCount(): Int = withContext(Dispatchers.IO) {
        db.baitRecipeDao().count()
    }

    fun tackleRigPlanDao() = db.tackleRigPlanDao()

    suspend fun getRigPlans(): List<TackleRigPlanEntity> = withContext(Dispatchers.IO) {
        db.tackleRigPlanDao().getAll()
    }

    suspend fun getRigPlan(id: Long): TackleRigPlanEntity? = withContext(Dispatchers.IO) {
        db.tackleRigPlanDao().getById(id)
    }

    suspend fun saveRigPlan(plan: TackleRigPlanEntity): Long = withContext(Dispatchers.IO) {
        val dao = db.tackleRigPlanDao()
        if (plan.id == 0L) dao.insert(plan) else { dao.update(plan); plan.id }
    }

    suspend fun deleteRigPlan(id: Long) = withContext(Dispatchers.IO) {
        db.tackleRigPlanDao().delete(id)
    }

    /** 钓组方案同步状态与回执回写 */
    suspend fun updateRigSyncState(id: Long, syncState: String, receiptId: String) =
        withContext(Dispatchers.IO) {
            db.tackleRigPlanDao().updateSyncState(id, syncState, receiptId)
        }

    /** 标记文章已读 */
    suspend fun markArticleRead(articleId: String) = withContext(Dispatchers.IO) {
        // A new record starts unverified. For an existing record only readAt is refreshed, and its
        // verified flag is kept.
        val existing = readDao.getById(articleId)
        if (existing == null) {
            readDao.mark(ReadProgressEntity(articleId = articleId, verifiedInField = false))
        } else {
            readDao.mark(existing.copy(readAt = System.currentTimeMillis()))
        }
    }

    /** 标记/取消“已亲钓验证” */
    suspend fun setArticleVerified(articleId: String, verified: Boolean) = withContext(Dispatchers.IO) {
        val existing = readDao.getById(articleId)
        // With no record, one is created. So verifying an unread article also makes it appear in
        // readArticleIds.
        if (existing == null) {
            readDao.mark(ReadProgressEntity(articleId = articleId, verifiedInField = verified))
        } else {
            readDao.setVerified(articleId, verified)
        }
    }

    /** 该文章是否已标记亲钓验证 */
    suspend fun isArticleVerified(articleId: String): Boolean = withContext(Dispatchers.IO) {
        // A missing record reads as not verified.
        readDao.getById(articleId)?.verifiedInField == true
    }

    /** 全部已读文章 ID 集合 */
    suspend fun readArticleIds(): Set<String> = withContext(Dispatchers.IO) {
        // Every stored progress row counts as read, whether it was created by markArticleRead or
        // by setArticleVerified.
        readDao.getAll().map { it.articleId }.toSet()
    }

    /** 已标记亲钓验证的文章 ID 集合 */
    suspend fun verifiedArticleIds(): Set<String> = withContext(Dispatchers.IO) {
        readDao.verifiedIds().toSet()
    }

    /** 带照片的钓获记录 */
    suspend fun catchesWithPhotos(): List<CatchEntity> = withContext(Dispatchers.IO) {
        db.catchDao().withPhotos()
    }
}
