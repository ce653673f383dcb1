package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// 装备清单：unitPrice（单件成本）+ usageCount（使用次数）+ wearPct（磨损度）+ lastServicedAt（上次保养时间）。
@Entity(tableName = "gear_items")
data class GearItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val type: String,        // 鱼竿 / 卷线器 / 鱼线 / 浮漂 / 铅坠 / 钩组 / 功能小件
    val name: String,        // 搜狮紫电慢调 11m
    val spec: String,        // 定克数 / 主线号-子线号
    val note: String = "",
    val unitPrice: Double = 0.0,          // 单件购置成本
    val usageCount: Int = 0,              // 累计使用次数
    val wearPct: Int = 0,                 // 磨损度 0-100
    val lastServicedAt: Long = System.currentTimeMillis(),  // 上次校准/保养时间戳（毫秒）
    val createdAt: Long = System.currentTimeMillis()
)
