package com.example.androidemptyproject.data

/** 钓点「战绩汇总」：已结束出钓 + 鱼获数据 */
data class SpotCombatSummary(
    val endedTripCount: Int,
    val totalFishCount: Int,
    val totalWeightKg: Double,
    val maxSingleWeightKg: Double,
    val topRigLabel: String,
    val topBaitLabel: String,
)
