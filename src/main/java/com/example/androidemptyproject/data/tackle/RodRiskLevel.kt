/*
 * Three risk levels, each pairing a short code with a display label.
 */
package com.example.androidemptyproject.data.tackle

enum class RodRiskLevel(val code: String, val label: String) {
    OPTIMAL("optimal", "腰力充沛 · 护线卸力"),
    HIGH_LOAD("high_load", "高负荷逼鱼 · 谨防死腰"),
    CRITICAL("critical", "死腰/爆竿临界预警！")
}
