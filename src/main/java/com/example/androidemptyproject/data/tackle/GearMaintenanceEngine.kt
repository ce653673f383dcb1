/*
 * Holds stateless gear-upkeep rules: a per-trip wear increment, wear bands, per-use price
 * amortization, a combined health score, default prices by type and a six-axis angler radar.
 * Callers add a delta to wearPct, which the band check and health score then read.
 */
package com.example.androidemptyproject.data.tackle

import com.example.androidemptyproject.data.JournalStats
import com.example.androidemptyproject.data.local.BaitRecipeEntity
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.GearItemEntity
import com.example.androidemptyproject.data.local.TackleRigPlanEntity
import com.example.androidemptyproject.data.local.TripEntity
import kotlin.math.roundToInt

/**
 * 装备维护与磨损折旧算法。
 */
object GearMaintenanceEngine {

    const val CRITICAL_WEAR_THRESHOLD = 75
    const val ATTENTION_WEAR_THRESHOLD = 50

    /**
     * 单次出站 × 战损结果 → 磨损百分比增量。
     */
    fun calculateTripWearDelta(
        durationMinutes: Int,
        totalCaughtKg: Double,
        rigOutcome: String,
        gearType: String = "线"
    ): Int {
        // Duration is clamped to between 10 minutes and 24 hours, and a negative catch weight
        // counts as zero.
        val mins = durationMinutes.coerceIn(10, 24 * 60)
        val weight = totalCaughtKg.coerceAtLeast(0.0)

        val timeWear = (mins / 60.0) * 4.5
        val weightWear = (weight * 2.2).coerceAtMost(24.0)

        val rigBonus = when (rigOutcome) {
            "切主线" -> 28.0
            "切子线" -> 18.0
            "脱钩" -> 8.0
            else -> 0.0
        }

        // For example, 120 minutes, 3 kg and 切子线 on a 钩 item give 9 + 6.6 + 18 = 33.6, then 33.6 ×
        // 0.85 = 28.56, which rounds to 29. The base stays within 4 to 68.
        val base = (timeWear + weightWear + rigBonus).coerceIn(4.0, 68.0)

        // Checks run in order, so the first substring that matches decides the factor.
        val typeFactor = when {
            gearType.contains("线") || gearType.contains("配线") -> 1.0
            gearType.contains("钩") -> 0.85
            gearType.contains("漂") -> 0.4
            gearType.contains("竿") -> 0.25
            else -> 0.35
        }

        return (base * typeFactor).roundToInt().coerceIn(1, 65)
    }

    fun amortizedCostPerTrip(unitPrice: Double, usageCount: Int): Double {
        if (unitPrice <= 0.0) return 0.0
        // A usage count of zero or less counts as one use, so the full price is returned.
        val uses = usageCount.coerceAtLeast(1)
        return unitPrice / uses
    }

    /**
     * CRITICAL is tested first, so values of 75 and above never land in ATTENTION.
     */
    fun evaluateWearLevel(wearPct: Int): WearLevel = when {
        wearPct >= CRITICAL_WEAR_THRESHOLD -> WearLevel.CRITICAL
        wearPct >= ATTENTION_WEAR_THRESHOLD -> WearLevel.ATTENTION
        else -> WearLevel.HEALTHY
    }

    /** 库存 + 配装预案磨损混合，总体装备健康度 0–100（越高越好） */
    fun overallGearHealthScore(
        items: List<GearItemEntity>,
        plans: List<TackleRigPlanEntity>
    ): Int {
        val wears = buildList {
            items.forEach { add(it.wearPct.coerceIn(0, 100)) }
            plans.forEach { add(it.wearPct.coerceIn(0, 100)) }
        }
        // With no items and no plans the score is 100. Otherwise each entry weighs equally: wears
        // of 40, 80 and 30 average 50, which gives a score of 50.
        if (wears.isEmpty()) return 100
        val avgWear = wears.average()
        return (100 - avgWear).roundToInt().coerceIn(0, 100)
    }

    fun defaultPriceForType(type: String): Double = when {
        type.contains("竿") -> 380.0
        type.contains("漂") -> 68.0
        type.contains("配线") -> 36.0
        type.contains("线") -> 45.0
        type.contains("配件") -> 120.0
        else -> 50.0
    }

    /** 能力雷达：六项实测得分与六项参考得分。 */
    fun computeAnglerCapabilityRadar(
        endedTrips: List<TripEntity>,
        catches: List<CatchEntity>,
        spotCount: Int,
        readCount: Int,
        plans: List<TackleRigPlanEntity>,
        recipes: List<BaitRecipeEntity>
    ): Pair<List<Float>, List<Float>> {
        // Each count becomes a base plus a per-unit step, clamped to a range; for example, 4 ended
        // trips give 24 + 34 = 58.
        val enduranceScore = (24f + endedTrips.size * 8.5f).coerceIn(20f, 98f)
        val catchWeightScore = (22f + JournalStats.totalCatchWeightKg(catches).toFloat() * 3.8f)
            .coerceIn(18f, 98f)
        val atlasScore = (20f + spotCount * 13f).coerceIn(18f, 98f)
        val readScore = (20f + readCount * 4.5f).coerceIn(18f, 98f)

        val rigRates = JournalStats.rigBreakStats(plans, endedTrips).map { it.breakRatePct.toFloat() }
        // Without break stats, having no plans scores 35 and having plans scores 66. Otherwise an
        // average break rate of 20 gives 95 − 18 = 77.
        val rigScore = if (rigRates.isEmpty()) {
            if (plans.isEmpty()) 35f else 66f
        } else {
            (95f - rigRates.average().toFloat() * 0.9f).coerceIn(25f, 98f)
        }

        val baitHits = JournalStats.baitHitStats(recipes, endedTrips, catches).map { it.hitRatePct.toFloat() }
        val baitScore = if (baitHits.isEmpty()) {
            if (recipes.isEmpty()) 32f else 58f
        } else {
            baitHits.average().toFloat().coerceIn(25f, 98f)
        }

        val measured = listOf(enduranceScore, catchWeightScore, atlasScore, readScore, rigScore, baitScore)
        // These are fixed reference scores in the same order as measured.
        val reference = listOf(82f, 80f, 78f, 85f, 88f, 80f)
        return measured to reference
    }
}
