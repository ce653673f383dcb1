/*
 * One bottom-nav tab: an icon above a short label, both tinted by the selected state. bind stores
 * the icon and label and asks for a redraw; the selected state is View.isSelected, whose setter
 * already redraws, so onDraw only reads it. Clicks go through the ordinary View click listener.
 */
package com.example.androidemptyproject.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.example.androidemptyproject.R

/**
 * Custom view that draws one tab of the bottom navigation bar.
 */
class BottomNavTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var icon: Drawable? = null
    private var label: String = ""

    private val density: Float = resources.displayMetrics.density

    private val selectedColor = ContextCompat.getColor(context, R.color.tab_selected)
    private val unselectedColor = ContextCompat.getColor(context, R.color.tab_unselected)

    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = dp(11f)
        textAlign = Paint.Align.CENTER
    }

    init {
        isClickable = true
    }

    private fun dp(v: Float) = v * density

    fun bind(iconRes: Int, label: String) {
        // mutate keeps the tint of this tab from leaking into other users of the same drawable.
        icon = ContextCompat.getDrawable(context, iconRes)?.mutate()
        this.label = label
        contentDescription = label
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = resolveSize(dp(56f).toInt(), heightMeasureSpec)
        val width = resolveSize(dp(64f).toInt(), widthMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val color = if (isSelected) selectedColor else unselectedColor
        val iconSize = dp(24f)
        // The 24dp icon, a 4dp gap and the label line are centred as one block.
        val blockTop = (height - (iconSize + dp(4f) + labelPaint.textSize)) / 2f
        val cx = width / 2f

        icon?.let {
            it.setBounds(
                (cx - iconSize / 2).toInt(), blockTop.toInt(),
                (cx + iconSize / 2).toInt(), (blockTop + iconSize).toInt()
            )
            it.setTint(color)
            it.draw(canvas)
        }

        labelPaint.color = color
        labelPaint.isFakeBoldText = isSelected
        canvas.drawText(label, cx, blockTop + iconSize + dp(4f) + labelPaint.textSize, labelPaint)
    }
}
