/*
 * Enumerates fish species, each with a display label, an impact factor, a typical hook family and
 * a suggested base hook number, and maps labels back to entries.
 */
package com.example.androidemptyproject.data.tackle

/**
 * 常见鱼种。
 */
enum class FishSpecies(
    val label: String,
    /** 冲击力系数 */
    val impactFactor: Double,
    /** 典型钩型 */
    val hookFamily: String,
    /** 建议基础钩号 */
    val defaultHookBase: Int
) {
    CRUCIAN("鲫鱼", 0.72, "袖钩", 3),
    CARP("鲤鱼", 0.92, "伊势尼", 5),
    GRASS_CARP("草鱼", 1.02, "新关东/伊势尼", 6),
    BLACK_CARP("青鱼", 1.15, "千又/伊势尼", 8),
    TOP_MOUTH_CULTER("翘嘴", 0.88, "海夕/丸世", 5),
    SNAKEHEAD("黑鱼", 1.08, "管付千又", 7);

    companion object {
        /**
         * The match must be exact, and any unknown label falls back to CRUCIAN.
         */
        fun fromLabel(label: String): FishSpecies =
            entries.find { it.label == label } ?: CRUCIAN
    }
}
