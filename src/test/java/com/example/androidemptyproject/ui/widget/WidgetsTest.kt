/*
 * Lays each chart widget out at a fixed size, draws it onto a recording Canvas and compares the
 * sweep angles of its arcs. The donut's slices are expected to split 360° by share of the total.
 * The gauge is expected to draw a 180° track first and then a value arc set by the margin, with
 * out-of-range margins clamped.
 */
package com.example.androidemptyproject.ui.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import com.example.androidemptyproject.data.tackle.TackleRecommendation
import com.example.androidemptyproject.data.tackle.WarningLevel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    private val context get() = RuntimeEnvironment.getApplication()

    /** Lays the view out at 400x300 px, draws it and returns the sweep of every arc drawn. */
    private fun arcSweeps(view: View): List<Float> {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 400, 300)
        val sweeps = mutableListOf<Float>()
        // The Canvas subclass only records sweeps from this drawArc overload, and the bitmap
        // merely backs the canvas. Arcs drawn through other overloads would not be counted.
        val canvas = object : Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
            override fun drawArc(oval: RectF, start: Float, sweep: Float, useCenter: Boolean, paint: Paint) {
                sweeps += sweep
            }
        }
        view.draw(canvas)
        return sweeps
    }

    /**
     * Only marginPct varies between calls, so any change in the value arc comes from the margin
     * alone.
     */
    private fun rec(marginPct: Int) = TackleRecommendation(
        3.0, 1.5, 7.5, 3.4, 2.0, marginPct, 0.64, "", "", WarningLevel.SAFE, "", 3.0, 1.5, false
    )

    @Test
    fun donutSweepsFollowShares() {
        val donut = ExpenseDonutChartView(context)
        donut.setData(listOf(ExpenseDonutChartView.Slice("渔具", 90.0), ExpenseDonutChartView.Slice("饵料", 30.0)))
        // The total is 120, so 90/120 × 360 = 270 and 30/120 × 360 = 90.
        assertEquals(listOf(270f, 90f), arcSweeps(donut))
    }

    @Test
    fun gaugeFillsByMarginAndClamps() {
        val gauge = TackleStrengthGaugeView(context)
        gauge.bind(rec(75))
        // Track first, then the value arc.
        assertEquals(listOf(180f, 90f), arcSweeps(gauge))
        gauge.bind(rec(250))
        // A margin of 250 is past the top of the range, so the value arc fills the whole track.
        assertEquals(listOf(180f, 180f), arcSweeps(gauge))
        gauge.bind(rec(-30))
        // A negative margin clamps to an empty arc rather than sweeping backwards.
        assertEquals(listOf(180f, 0f), arcSweeps(gauge))
    }
}
