/*
 * A function object that returns an obstacle level's label, for use as a label selector.
 */
package com.example.androidemptyproject.ui.main

import com.example.androidemptyproject.data.tackle.ObstacleLevel

private object ObstacleLabelSelector : (ObstacleLevel) -> String {
    override fun invoke(obstacle: ObstacleLevel): String = obstacle.label
}
