package com.example.androidemptyproject.data

/** 配方（饵）命中统计行 */
data class BaitHitStat(
    val recipeId: Long,
    val name: String,
    val tripCount: Int,
    val hitCount: Int,
    val hitRatePct: Int,
)
