package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// 诱料配方：列与 DbMigrations 3→4 的 bait_recipes 建表语句一致。
@Entity(tableName = "bait_recipes")
data class BaitRecipeEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val targetFish: String,
    val mainBait: String,
    val subBait: String = "",
    val tempZone: String = "",
    val prepSteps: String = "",
    val lastWorked: Boolean = false,
    val createdAt: Long,
)
