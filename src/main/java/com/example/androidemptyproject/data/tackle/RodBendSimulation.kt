/*
 * Carries the same three input fields alongside tip load percentage, drag angle, bend index, risk
 * level and message, curve points and segment stress.
 */
package com.example.androidemptyproject.data.tackle

data class RodBendSimulation(
    val rodAction: RodAction,
    val fishWeightKg: Double,
    val liftAngleDeg: Double,
    val tipLoadPct: Int,
    val effectiveDragAngleDeg: Double,
    val bellyBendIndex: Double,
    val riskLevel: RodRiskLevel,
    val riskMessage: String,
    val curvePoints: List<RodPoint>,
    val segmentStress: List<Double>
)
