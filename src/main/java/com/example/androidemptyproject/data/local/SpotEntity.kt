package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// 钓点：水深、底质、适钓季节，岸型 / 收费 / 目标鱼 / 路况 / 印象。
@Entity(tableName = "spots")
data class SpotEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val depth: String = "",
    val bottom: String = "",
    val season: String = "",
    val note: String = "",
    val rating: Float = 0f,
    val shore: String = "",
    val feeType: String = "",
    val targetSpecies: String = "",
    val accessNote: String = "",
    val impression: String = "",
)
