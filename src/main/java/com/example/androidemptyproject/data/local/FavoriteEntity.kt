package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// 收藏的百科文章，一篇一行。
@Entity(tableName = "favorites")
data class FavoriteEntity(
    @PrimaryKey val articleId: String,
    val createdAt: Long = System.currentTimeMillis(),
)
