package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A saved rig plan: target fish, line and hook specs, safety margins,
 * warning state, and usage, break, wear and catch tracking.
 */
@Entity(tableName = "tackle_rig_plans")
data class TackleRigPlanEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val title: String,
    val targetSpecies: String,
    val targetWeightKg: Double,
    val obstacleLevel: String,
    val rodAction: String,
    val seasonActivity: String,
    val mainLineNo: Double,
    val subLineNo: Double,
    val hookSpec: String,
    val floatLeadRangeG: String,
    val safetyMarginPct: Int,
    val cutProtectionRatio: Double,
    val warningLevel: String = "safe",
    val warningNote: String = "",
    val useCount: Int = 0,
    val breakCount: Int = 0,
    val wearPct: Int = 0,
    val totalCaughtKg: Double = 0.0,
    val syncState: String = "local_only",
    val syncReceiptId: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
