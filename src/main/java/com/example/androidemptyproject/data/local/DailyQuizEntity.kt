package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// 每日一题的作答：一天一行，记下题目、所选项与对错。
@Entity(tableName = "daily_quiz")
data class DailyQuizEntity(
    @PrimaryKey val day: String,
    val questionId: String,
    val chosenIndex: Int,
    val correct: Boolean,
    val answeredAt: Long = System.currentTimeMillis(),
)
