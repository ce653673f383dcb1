package com.example.androidemptyproject.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

// 出钓记录：status 为 draft / ended，isEnded 随 status 落库，供 TripDao 的已结束筛选。
@Entity(tableName = "trips")
data class TripEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "tripDate") val dateMillis: Long,
    val durationMinutes: Int = 0,
    val spotId: Long? = null,
    val spotNameSnapshot: String = "",
    val method: String = "",
    val bait: String = "",
    val weather: String = "",
    val note: String = "",
    val timePeriod: String = "",
    val wind: String = "",
    val waterState: String = "",
    val floatSignal: String = "",
    val recipeId: Long? = null,
    val rigPlanId: Long? = null,
    val rigOutcome: String = "",
    val status: String = "draft",
    val reviewNote: String = "",
    val gearScore: Int? = null,
    val memo: String = "",
    val isEnded: Boolean = status == "ended",
)
