/*
 * Splits an article body into sections and inflates one item_article_section card per section
 * into the given container. A line starting with "## " opens a section and names it; the lines
 * after it, up to the next such line, are its body. Text before the first heading goes to the
 * legacy body view. A body with no heading at all is shown whole in the legacy body view, and the
 * container is hidden.
 */
package com.example.androidemptyproject.util

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.androidemptyproject.R

object ArticleSectionBinder {
    private const val HEADING = "## "

    /**
     * highlightKeyTitles 为 true 时小节标题加粗并用品牌色 / When true, section titles are bold and in
     * the brand colour.
     */
    fun bind(
        container: LinearLayout,
        inflater: LayoutInflater,
        content: String,
        legacyBody: TextView,
        highlightKeyTitles: Boolean,
    ) {
        container.removeAllViews()
        val lead = StringBuilder()
        val sections = mutableListOf<Pair<String, StringBuilder>>()
        content.lines().forEach { line ->
            if (line.startsWith(HEADING)) {
                sections += line.removePrefix(HEADING).trim() to StringBuilder()
            } else {
                (sections.lastOrNull()?.second ?: lead).appendLine(line)
            }
        }
        val leadText = lead.toString().trim()
        legacyBody.text = leadText
        legacyBody.visibility = if (leadText.isEmpty()) View.GONE else View.VISIBLE
        container.visibility = if (sections.isEmpty()) View.GONE else View.VISIBLE

        sections.forEachIndexed { i, (title, body) ->
            val card = inflater.inflate(R.layout.item_article_section, container, false)
            card.findViewById<TextView>(R.id.section_index).text = "%02d".format(i + 1)
            val titleView = card.findViewById<TextView>(R.id.section_title)
            titleView.text = title
            if (highlightKeyTitles) {
                titleView.setTypeface(titleView.typeface, Typeface.BOLD)
                titleView.setTextColor(ContextCompat.getColor(container.context, R.color.brand_primary))
            }
            card.findViewById<TextView>(R.id.section_body).text = body.toString().trim()
            container.addView(card)
        }
    }
}
