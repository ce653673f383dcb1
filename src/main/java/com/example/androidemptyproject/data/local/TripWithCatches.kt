package com.example.androidemptyproject.data.local

// 一次出钓连同它的全部鱼获，由 JournalRepository.getTripWithCatches 组装。
data class TripWithCatches(
    val trip: TripEntity,
    val catches: List<CatchEntity>,
)
