/*
 * Holds the tackle inputs; both custom line numbers are optional and default to null.
 */
package com.example.androidemptyproject.data.tackle

data class TackleInput(
    val species: FishSpecies,
    val targetWeightKg: Double,
    val obstacle: ObstacleLevel,
    val rodAction: RodAction,
    val seasonActivity: SeasonActivity,
    val customMainLineNo: Double? = null,
    val customSubLineNo: Double? = null
)
