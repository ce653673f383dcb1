/*
 * Lists bottom-obstacle environments, each with a label and a pull multiplier.
 */
package com.example.androidemptyproject.data.tackle

/**
 * 水底障碍环境与拉力倍率。
 */
enum class ObstacleLevel(
    val label: String,
    val factor: Double
) {
    OPEN("敞水", 1.0),
    LIGHT_WEED("轻草", 1.12),
    HEAVY_SNAG("重障乱石", 1.25);

    companion object {
        /**
         * Any unmatched label yields OPEN.
         */
        fun fromLabel(label: String): ObstacleLevel =
            entries.find { it.label == label } ?: OPEN
    }
}
