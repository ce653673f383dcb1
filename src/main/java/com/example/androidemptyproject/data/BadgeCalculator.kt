package com.example.androidemptyproject.data

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.ReadProgressEntity
import com.example.androidemptyproject.data.local.TripEntity

/**
 * Derives the badge list from ended trips, all catches, the spot count and reading progress.
 * Every badge is always listed; each one is unlocked once its count reaches the threshold.
 */
object BadgeCalculator {
    fun compute(
        trips: List<TripEntity>,
        catches: List<CatchEntity>,
        spotCount: Int,
        readList: List<ReadProgressEntity>,
    ): List<Badge> {
        val speciesCount = catches.map { it.species.trim() }.filter { it.isNotEmpty() }.toSet().size
        return listOf(
            Badge("first_trip", "首次出钓", R.drawable.ic_badge_first_trip, trips.isNotEmpty()),
            Badge("regular", "常驻钓手", R.drawable.ic_badge_regular, trips.size >= 10),
            Badge("explorer", "钓点探索家", R.drawable.ic_badge_explorer, spotCount >= 5),
            Badge("variety", "百鱼图鉴", R.drawable.ic_badge_variety, speciesCount >= 5),
            Badge("release", "放流护鱼", R.drawable.ic_badge_release, catches.any { it.released }),
            Badge("reader", "百科读者", R.drawable.ic_badge_reader, readList.size >= 5),
        )
    }
}
