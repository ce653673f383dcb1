/*
 * Two season groups with multipliers; fromLabel matches by label, defaulting to SUMMER_AUTUMN.
 */
package com.example.androidemptyproject.data.tackle

enum class SeasonActivity(val label: String, val factor: Double) {
    WINTER_SPRING("冬春", 0.88),
    SUMMER_AUTUMN("夏秋", 1.08);
    companion object {
        fun fromLabel(label: String): SeasonActivity = values().find { it.label == label } ?: SUMMER_AUTUMN
    }
}
