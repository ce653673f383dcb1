package com.example.androidemptyproject.data

import androidx.annotation.DrawableRes

/** 成就徽章：unlocked 由 BadgeCalculator 按当前数据算出，不落库。 */
data class Badge(
    val id: String,
    val title: String,
    @DrawableRes val iconRes: Int,
    val unlocked: Boolean,
)
