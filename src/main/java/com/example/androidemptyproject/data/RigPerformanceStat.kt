package com.example.androidemptyproject.data

/** 钓组表现统计行：使用次数、断线次数与断线率 */
data class RigPerformanceStat(
    val planId: Long,
    val title: String,
    val useCount: Int,
    val breakCount: Int,
    val breakRatePct: Int,
)
