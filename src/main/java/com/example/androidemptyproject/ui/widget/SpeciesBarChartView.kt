/*
 * Draws up to six name/value pairs as horizontal rounded bars, each over a full-width track, with
 * the name on the left and the value in kilograms on the right. setData stores the entries and
 * asks for both a new measure and a redraw. onMeasure works out the height from the number of
 * entries, and onDraw places rows at that same 38dp pitch. One RectF is reused for every track and
 * bar.
 */
package com.example.androidemptyproject.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.example.androidemptyproject.R

/**
 * Custom view that renders catch weight per fish species as horizontal bars.
 */
class SpeciesBarChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Holds at most six entries once setData has run; both onMeasure and onDraw read it.
     */
    private var entries: List<Pair<String, Double>> = emptyList()

    private val density: Float = resources.displayMetrics.density

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.chart_track)
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = dp(13f)
        color = ContextCompat.getColor(context, R.color.text_dark)
        isFakeBoldText = true
    }
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = dp(12f)
        textAlign = Paint.Align.RIGHT
        color = ContextCompat.getColor(context, R.color.brand_primary)
    }
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = dp(13f)
        color = ContextCompat.getColor(context, R.color.text_gray)
    }

    private val rect = RectF()

    private fun dp(v: Float) = v * density

    fun setData(items: List<Pair<String, Double>>) {
        // take(6) caps the rows. requestLayout is needed because the measured height depends on
        // the entry count, and invalidate triggers the redraw.
        entries = items.take(6)
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desired = (if (entries.isEmpty()) {
            dp(52f)
        } else {
            // Example: three entries at density 2 give 3*76 + 16 = 244 px.
            entries.size * dp(38f) + dp(8f)
        }).toInt()
        // resolveSize lets an EXACTLY or AT_MOST parent spec override the desired height.
        val height = resolveSize(desired, heightMeasureSpec)
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val viewWidth = width.toFloat()

        if (entries.isEmpty()) {
            // With no entries, a fixed message is drawn in place of the bars.
            canvas.drawText(
                "\u6682\u65e0\u6e14\u83b7\u91cd\u91cf\u8bb0\u5f55\uff0c\u8bb0\u624b\u8d26\u65f6\u586b\u5165\u603b\u91cd\u91cf\u5373\u53ef\u751f\u6210\u5206\u5e03\u56fe",
                dp(4f), dp(28f), emptyPaint
            )
            return
        }

        // The 0.1 floor keeps the divisor positive when every value is zero or below.
        val maxValue = entries.maxOf { it.second }.coerceAtLeast(0.1)
        val labelWidth = dp(64f)
        val valueWidth = dp(62f)
        // The track gets the width left after the 64dp label and 62dp value columns, but never
        // less than 40dp.
        val trackWidth = (viewWidth - labelWidth - valueWidth).coerceAtLeast(dp(40f))
        val barHeight = dp(12f)

        entries.forEachIndexed { index, pair ->
            val (name, value) = pair
            // Rows start at 20dp and sit 38dp apart, the same pitch onMeasure uses.
            val centerY = dp(20f) + index * dp(38f)
            // Names are cut to four characters to fit the label column.
            canvas.drawText(name.take(4), 0f, centerY + dp(4f), labelPaint)

            val trackStart = labelWidth
            val trackEnd = trackStart + trackWidth
            rect.set(trackStart, centerY - barHeight / 2, trackEnd, centerY + barHeight / 2)
            canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, trackPaint)

            // The fill is proportional to value/max, with an 8dp minimum so small values stay
            // visible. Example: track 200, value 5, max 20 gives a fill of 50.
            val fill = (trackWidth * (value / maxValue)).toFloat()
                .coerceAtLeast(dp(8f))
            barPaint.color = if (index % 2 == 0) {
                ContextCompat.getColor(context, R.color.brand_primary)
            } else {
                ContextCompat.getColor(context, R.color.accent_warm)
            }
            rect.set(trackStart, centerY - barHeight / 2, trackStart + fill, centerY + barHeight / 2)
            canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, barPaint)

            val text = String.format("%.1f", value)
            // valuePaint is right-aligned, so the text ends at the view's right edge.
            canvas.drawText("$text kg", viewWidth, centerY + dp(4f), valuePaint)
        }
    }
}
