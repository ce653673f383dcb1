/*
 * Derives fishing-journal statistics from catch, trip, rig-plan and bait-recipe records passed in
 * by the caller. It covers weight totals and rankings, per-trip averages, rig break rates, bait
 * hit rates and a per-spot summary. Every weight figure goes through catchWeightKg, so changing
 * that rule changes all of them. The functions hold no state. Catches are joined to trips through
 * tripId, using maps built fresh on each call.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.BaitRecipeEntity
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.TackleRigPlanEntity
import com.example.androidemptyproject.data.local.TripEntity
import kotlin.math.roundToInt

object JournalStats {
    /**
     * A recorded totalWeightKg wins. Otherwise singleWeightKg is multiplied by count, and with
     * neither the result is 0.0. For example, single 0.5 with count 4 gives 2.0, but a total of
     * 3.0 on the same catch gives 3.0.
     */
    fun catchWeightKg(c: CatchEntity): Double =
        c.totalWeightKg ?: c.singleWeightKg?.times(c.count) ?: 0.0

    fun totalCatchWeightKg(catches: List<CatchEntity>): Double =
        catches.sumOf { catchWeightKg(it) }

    fun speciesWeights(catches: List<CatchEntity>): List<Pair<String, Double>> =
        catches.fold(mutableMapOf<String, Double>()) { acc, c ->
            val w = catchWeightKg(c)
            // Catches with zero weight are skipped, so a species with no recorded weight never
            // appears. The result is sorted heaviest first.
            if (w > 0) acc[c.species] = (acc[c.species] ?: 0.0) + w
            acc
        }.entries.sortedByDescending { it.value }.map { it.key to it.value }

    fun periodWeights(trips: List<TripEntity>, catches: List<CatchEntity>): List<Pair<String, Double>> {
        val tripById = trips.associateBy { it.id }
        return catches.fold(mutableMapOf<String, Double>()) { acc, c ->
            val period = tripById[c.tripId]?.timePeriod ?: "未标注"
            val periodName = period.ifBlank { "未标注" }
            val w = catchWeightKg(c)
            if (w > 0) acc[periodName] = (acc[periodName] ?: 0.0) + w
            acc
        }.entries.sortedByDescending { it.value }.map { it.key to it.value }
    }

    /** 按出击点累计重量 */
    fun spotWeights(trips: List<TripEntity>, catches: List<CatchEntity>): List<Pair<String, Double>> {
        val tripById = trips.associateBy { it.id }
        return catches.fold(mutableMapOf<String, Double>()) { acc, c ->
            val spot = tripById[c.tripId]?.spotNameSnapshot?.ifBlank { "未命名" } ?: "未命名"
            val w = catchWeightKg(c)
            if (w > 0) acc[spot] = (acc[spot] ?: 0.0) + w
            acc
        }.entries.sortedByDescending { it.value }.map { it.key to it.value }
    }

    fun avgWeightPerTrip(trips: List<TripEntity>, totalWeight: Double): Double {
        // Only trips with status "ended" are counted, and having none returns 0.0 instead of
        // dividing by zero.
        val n = trips.count { it.status == "ended" }
        return if (n == 0) 0.0 else totalWeight / n
    }

    fun avgFishPerTrip(trips: List<TripEntity>, totalFish: Int): Double {
        val n = trips.count { it.status == "ended" }
        return if (n == 0) 0.0 else totalFish.toDouble() / n
    }

    /** 按线型方案统计使用次数、断线率 */
    fun rigBreakStats(plans: List<TackleRigPlanEntity>, endedTrips: List<TripEntity>): List<RigPerformanceStat> {
        // Trips without a rig plan are dropped, so the !! below only sees non-null ids.
        val tripsByPlan = endedTrips
            .filter { it.rigPlanId != null }
            .groupBy { it.rigPlanId!! }
        return plans.mapNotNull { plan ->
            val tripsWithPlan = tripsByPlan[plan.id].orEmpty()
            // The larger of the stored counter and the number of linked ended trips is used, so
            // neither source can lower the other.
            val useCount = maxOf(plan.useCount, tripsWithPlan.size)
            if (useCount <= 0) return@mapNotNull null
            // With linked trips, breaks are counted from the two cut-line outcome strings, and
            // otherwise the stored breakCount is used.
            val breakCount = if (tripsWithPlan.isNotEmpty()) {
                tripsWithPlan.count { it.rigOutcome == "切子线" || it.rigOutcome == "切主线" }
            } else {
                plan.breakCount
            }
            // For example, 3 breaks over 8 uses gives 37.5, which rounds to 38. The clamp caps the
            // rate at 100 when a stored breakCount exceeds useCount.
            val breakRatePct = (breakCount.toDouble() / useCount * 100.0).roundToInt().coerceIn(0, 100)
            RigPerformanceStat(
                planId = plan.id,
                title = "${plan.targetSpecies} · 主${plan.mainLineNo}#/子${plan.subLineNo}#",
                useCount = useCount,
                breakCount = breakCount,
                breakRatePct = breakRatePct
            )
        }.sortedByDescending { it.useCount }
    }

    /** 使用该饵出击后是否开鱼 */
    fun baitHitStats(
        recipes: List<BaitRecipeEntity>,
        endedTrips: List<TripEntity>,
        catches: List<CatchEntity>
    ): List<BaitHitStat> {
        val catchesByTrip = catches.groupBy { it.tripId }
        val tripsByRecipe = endedTrips
            .filter { it.recipeId != null }
            .groupBy { it.recipeId!! }
        return recipes.mapNotNull { recipe ->
            val recipeTrips = tripsByRecipe[recipe.id].orEmpty()
            // A recipe with no linked ended trips is kept only when lastWorked is set.
            if (recipeTrips.isEmpty() && !recipe.lastWorked) return@mapNotNull null
            // Such a recipe counts as one try with one hit, which shows as 100%.
            val tryCount = if (recipeTrips.isNotEmpty()) recipeTrips.size else 1
            val hitCount = if (recipeTrips.isNotEmpty()) {
                // A trip is a hit when the summed fish count of its catches is above zero.
                recipeTrips.count { trip -> (catchesByTrip[trip.id]?.sumOf { it.count } ?: 0) > 0 }
            } else {
                if (recipe.lastWorked) 1 else 0
            }
            val hitRatePct = (hitCount.toDouble() / tryCount * 100.0).roundToInt().coerceIn(0, 100)
            BaitHitStat(
                recipeId = recipe.id,
                name = recipe.name,
                tripCount = tryCount,
                hitCount = hitCount,
                hitRatePct = hitRatePct
            )
        }.sortedByDescending { it.hitRatePct }
    }

    fun spotCombatSummary(
        spotTrips: List<TripEntity>,
        catches: List<CatchEntity>,
        rigPlans: Map<Long, TackleRigPlanEntity>,
        recipes: Map<Long, BaitRecipeEntity>
    ): SpotCombatSummary {
        // Only ended trips and their catches feed every figure in the summary.
        val ended = spotTrips.filter { it.status == "ended" }
        val endedIds = ended.map { it.id }.toSet()
        val endedCatches = catches.filter { it.tripId in endedIds }
        val totalFish = endedCatches.sumOf { it.count }
        val totalKg = totalCatchWeightKg(endedCatches)
        // This is the per-fish weight. A total of 6.0 over count 3 gives 2.0, and a count of 0
        // keeps the total as is.
        val bestSingle = endedCatches.mapNotNull { c ->
            c.singleWeightKg ?: c.totalWeightKg?.let { v ->
                if (c.count > 0) v / c.count else v
            }
        }.maxOrNull() ?: 0.0

        /** 优先参考有开鱼的出行，否则退回全部已结束出行。 */
        val catchesByTrip = endedCatches.groupBy { it.tripId }
        // Trips without catches count as 0 fish.
        val tripFishCount = { t: TripEntity -> catchesByTrip[t.id]?.sumOf { it.count } ?: 0 }
        val signalTrips = ended.filter { tripFishCount(it) > 0 }.ifEmpty { ended }

        // The plan label is used when the plan is found in rigPlans, otherwise the non-blank
        // method text. The most frequent label wins, and a placeholder is used when nothing is
        // recorded.
        val preferredRig = signalTrips.mapNotNull { trip ->
            trip.rigPlanId?.let { id ->
                rigPlans[id]?.let { "${it.targetSpecies} 主${it.mainLineNo}/子${it.subLineNo}" }
            } ?: trip.method?.takeIf { it.isNotBlank() }
        }.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key ?: "暂无记录"

        // Like the rig choice, the recipe name is preferred, falling back to free-text bait.
        val preferredBait = signalTrips.mapNotNull { trip ->
            trip.recipeId?.let { recipes[it]?.name } ?: trip.bait?.takeIf { it.isNotBlank() }
        }.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key ?: "暂无记录"

        return SpotCombatSummary(
            endedTripCount = ended.size,
            totalFishCount = totalFish,
            totalWeightKg = totalKg,
            maxSingleWeightKg = bestSingle,
            topRigLabel = preferredRig,
            topBaitLabel = preferredBait
        )
    }
}
