/*
 * One point of the simulated rod polyline, in unit-length coordinates from the butt (0, 0).
 */
package com.example.androidemptyproject.data.tackle

data class RodPoint(val x: Double, val y: Double)
