package com.example.androidemptyproject.data

/** 日志总览：已结束出钓次数、鱼获尾数与总重（千克）。 */
data class JournalSummary(
    val tripCount: Int,
    val totalFish: Int,
    val totalWeightKg: Double,
)
