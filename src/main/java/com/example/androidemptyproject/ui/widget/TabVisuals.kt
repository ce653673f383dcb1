/*
 * Fills a tab's views, looked up by id under a given root. bindBackground sets the tab image.
 * setupEmptyState fills the illustration, title and message, rebuilds the chip row, and shows or
 * hides two optional buttons. If compact is set, it also tightens padding, sizes and margins. The
 * image, title and message lookups tolerate a missing view, but the chip group and both buttons
 * are used without null checks, so the root must contain them.
 */
package com.example.androidemptyproject.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.androidemptyproject.R
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/**
 * Helpers for tab backgrounds and empty-state blocks.
 */
object TabVisuals {

    /** Sets the tab background image, if the view has one. */
    fun bindBackground(root: View, bgRes: Int) {
        // If the root has no tab_bg view, the ?. call skips it.
        root.findViewById<ImageView>(R.id.tab_bg)?.setImageResource(bgRes)
    }

    /**
     * Configures empty-state block inside a tab.
     * If optional button texts are null, the buttons are hidden.
     */
    fun setupEmptyState(
        root: View,
        illustrationRes: Int,
        title: String,
        message: String,
        chipLabels: List<String>,
        primaryText: String? = null,
        secondaryText: String? = null,
        compact: Boolean = false,
        onPrimary: (() -> Unit)? = null,
        onSecondary: (() -> Unit)? = null
    ) {
        root.findViewById<ImageView>(R.id.empty_illustration)?.setImageResource(illustrationRes)
        root.findViewById<TextView>(R.id.empty_title)?.text = title
        root.findViewById<TextView>(R.id.empty_message)?.text = message

        val chips = root.findViewById<ChipGroup>(R.id.empty_chips)
        // The chips are cleared first so that repeated calls replace the row rather than adding to
        // it.
        chips.removeAllViews()
        chipLabels.forEach { label ->
            val chip = Chip(root.context).apply {
                text = label
                // The chips are display-only tags that cannot be clicked or checked.
                isClickable = false
                isCheckable = false
                chipBackgroundColor = ContextCompat.getColorStateList(context, R.color.card_background)
                setTextColor(ContextCompat.getColor(context, R.color.text_primary))
            }
            chips.addView(chip)
        }

        val primaryBtn = root.findViewById<TextView>(R.id.empty_primary)
        if (primaryText != null) {
            primaryBtn.visibility = View.VISIBLE
            primaryBtn.text = primaryText
            // The listener reads onPrimary at click time. If the callback is null, the button is
            // shown but a click does nothing.
            primaryBtn.setOnClickListener { onPrimary?.invoke() }
        } else {
            // GONE frees the button's space in the layout as well as hiding it.
            primaryBtn.visibility = View.GONE
        }

        val secondaryBtn = root.findViewById<TextView>(R.id.empty_secondary)
        if (secondaryText != null) {
            secondaryBtn.visibility = View.VISIBLE
            secondaryBtn.text = secondaryText
            secondaryBtn.setOnClickListener { onSecondary?.invoke() }
        } else {
            secondaryBtn.visibility = View.GONE
        }

        // Compact changes are only ever applied. A later call with compact false does not restore
        // the earlier padding, sizes or margins.
        if (compact) {
            val density = root.resources.displayMetrics.density
            // Converts dp to whole pixels, truncating any fraction.
            fun dp(value: Float): Int = (value * density).toInt()

            root.findViewById<android.widget.LinearLayout>(R.id.empty_root)?.let { block ->
                block.gravity = android.view.Gravity.CENTER_HORIZONTAL
                block.setPadding(dp(14f), dp(4f), dp(14f), dp(8f))
                // The params are assigned back so the new WRAP_CONTENT height takes effect. If the
                // params are null, they stay null.
                block.layoutParams = block.layoutParams?.apply {
                    height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }

            root.findViewById<ImageView>(R.id.empty_illustration)?.let { illustration ->
                illustration.adjustViewBounds = true
                (illustration.layoutParams as? android.widget.LinearLayout.LayoutParams)?.apply {
                    width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                    // A fixed 126dp height with wrap width and adjustViewBounds lets the width
                    // follow the image's aspect ratio. A weight of 0 stops the LinearLayout from
                    // stretching it.
                    height = dp(126f)
                    weight = 0f
                    illustration.layoutParams = this
                }
            }

            root.findViewById<TextView>(R.id.empty_title)?.let { title ->
                (title.layoutParams as? android.view.ViewGroup.MarginLayoutParams)?.let { lp ->
                    lp.topMargin = dp(8f)
                    title.layoutParams = lp
                }
            }

            root.findViewById<TextView>(R.id.empty_message)?.let { msg ->
                (msg.layoutParams as? android.view.ViewGroup.MarginLayoutParams)?.let { lp ->
                    lp.topMargin = dp(4f)
                    msg.layoutParams = lp
                }
            }

            (primaryBtn.layoutParams as? android.view.ViewGroup.MarginLayoutParams)?.let { lp ->
                lp.topMargin = dp(10f)
                // Only the primary button is resized in compact mode; the secondary button keeps
                // its own size.
                lp.height = dp(44f)
                primaryBtn.layoutParams = lp
            }

            (chips.layoutParams as? android.view.ViewGroup.MarginLayoutParams)?.let { lp ->
                lp.topMargin = dp(10f)
                // Assigning the params back makes the new chip-row margin apply on the next
                // layout.
                chips.layoutParams = lp
            }
        }
    }
}
