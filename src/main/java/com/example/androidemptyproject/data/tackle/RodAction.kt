/*
 * Defines three rod actions, each pairing a display label with a drag-efficiency multiplier.
 */
package com.example.androidemptyproject.data.tackle

enum class RodAction(val label: String, val dragEfficiency: Double) {
    HARD_19("19硬", dragEfficiency = 0.92),
    BALANCED_28("28综合", dragEfficiency = 1.00),
    SOFT_37("37软", dragEfficiency = 1.12);

    companion object {
        fun fromLabel(label: String): RodAction {
            // Unmatched labels fall back to BALANCED_28, multiplier 1.00.
            return entries.firstOrNull { it.label == label } ?: BALANCED_28
        }
    }
}
