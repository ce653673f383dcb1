/*
 * Lets an activity draw behind the status and navigation bars, and pads chosen views by the system
 * bar insets so their content stays clear of the bars. Each view keeps its own padding and gets the
 * insets added on the sides asked for.
 */
package com.example.androidemptyproject.util

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

object SystemBars {
    fun enableEdgeToEdge(activity: Activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    }

    fun applySystemBarInsets(
        view: View,
        top: Boolean = false,
        bottom: Boolean = false,
        horizontal: Boolean = false,
    ) {
        val leftPad = view.paddingLeft
        val topPad = view.paddingTop
        val rightPad = view.paddingRight
        val bottomPad = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                leftPad + if (horizontal) bars.left else 0,
                topPad + if (top) bars.top else 0,
                rightPad + if (horizontal) bars.right else 0,
                bottomPad + if (bottom) bars.bottom else 0,
            )
            insets
        }
    }
}
