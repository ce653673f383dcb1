package com.example.androidemptyproject.data.tackle

/**
 * 配装推荐结果
 */
data class TackleRecommendation(
    val mainLineNo: Double,
    val subLineNo: Double,
    val mainStrengthKg: Double,
    val subStrengthKg: Double,
    val peakDemandKg: Double,
    val safetyMarginPct: Int,
    val cutProtectionRatio: Double,
    val hookSpec: String,
    val floatLeadRangeG: String,
    val warningLevel: WarningLevel,
    val warningMessage: String,
    val recommendedMainLineNo: Double,
    val recommendedSubLineNo: Double,
    val isCustomOverride: Boolean
)
