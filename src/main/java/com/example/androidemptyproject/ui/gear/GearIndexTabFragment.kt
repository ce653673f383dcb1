/*
 * Shows the fishing condition index: four single-choice chip groups (sky, wind, air pressure and
 * time of day), each option worth up to 25 points. Every chip tap recomputes the total. Once all
 * four groups have a pick, the total is shown with a verdict and stored as
 * JournalPrefs.lastGearIndexScore, which the home screen card and the trip editor read; while a
 * group is still empty the score shows a dash and a hint asks for the missing picks.
 */
package com.example.androidemptyproject.ui.gear

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.JournalPrefs
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class GearIndexTabFragment : Fragment() {

    /** 每组选项：显示文字 → 分值（满分 25） */
    private val options = listOf(
        R.id.chip_sky to listOf("阴天" to 25, "多云" to 20, "晴天" to 12, "雨天" to 8),
        R.id.chip_wind to listOf("微风" to 25, "无风" to 15, "中风" to 12, "大风" to 4),
        R.id.chip_pressure to listOf("平稳" to 25, "回升" to 18, "下降" to 10, "骤变" to 4),
        R.id.chip_time to listOf("清晨" to 25, "傍晚" to 22, "夜间" to 15, "正午" to 8),
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_gear_index_tab, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        options.forEach { (groupId, choices) ->
            val group = view.findViewById<ChipGroup>(groupId)
            group.removeAllViews()
            choices.forEach { (label, points) ->
                group.addView(Chip(requireContext()).apply {
                    id = View.generateViewId()
                    text = label
                    isCheckable = true
                    // The tag carries the points; the label is display only.
                    tag = points
                    setOnClickListener { updateScore(view) }
                })
            }
        }
        updateScore(view)
    }

    private fun updateScore(root: View) {
        val picks = options.map { (groupId, _) ->
            val group = root.findViewById<ChipGroup>(groupId)
            (0 until group.childCount).mapNotNull { (group.getChildAt(it) as? Chip)?.takeIf { c -> c.isChecked }?.tag as? Int }
                .firstOrNull()
        }
        val scoreLabel = root.findViewById<TextView>(R.id.score_label)
        val scoreHint = root.findViewById<TextView>(R.id.score_hint)
        if (picks.any { it == null }) {
            scoreLabel.text = "—"
            scoreHint.text = getString(R.string.gear_index_pick_more)
            return
        }
        val score = picks.sumOf { it ?: 0 }
        scoreLabel.text = getString(R.string.gear_index_score, score)
        scoreHint.text = getString(
            when {
                score >= 75 -> R.string.gear_index_good
                score >= 50 -> R.string.gear_index_ok
                else -> R.string.gear_index_poor
            }
        )
        JournalPrefs.setLastGearIndexScore(score)
    }
}
