package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// 阅读进度：记录文章的阅读时间与是否实操验证过。
@Entity(tableName = "read_progress")
data class ReadProgressEntity(
    @PrimaryKey val articleId: String,
    val readAt: Long = System.currentTimeMillis(),
    val verifiedInField: Boolean = false    // 我是否实操验证过
)
