package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

// 单条鱼获：所属出钓、鱼种、尾数、总重 / 单尾重（千克）、是否放流、照片路径。
@Entity(tableName = "catches", indices = [Index("tripId")])
data class CatchEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val tripId: Long,
    val species: String,
    val count: Int = 1,
    val totalWeightKg: Double? = null,
    val singleWeightKg: Double? = null,
    val released: Boolean = false,
    val photoPath: String? = null,
)
