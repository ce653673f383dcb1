/*
 * Groups a rod action, fish weight in kilograms and lift angle in degrees.
 */
package com.example.androidemptyproject.data.tackle

data class RodBendInput(
    val rodAction: RodAction,
    val fishWeightKg: Double,
    val liftAngleDeg: Double
)
