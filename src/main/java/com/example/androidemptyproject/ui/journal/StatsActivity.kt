/*
 * Builds a statistics screen for the fishing journal. It fills a shared toolbar layout with an
 * overview panel, then one coroutine loads repository data to fill a summary header, a species
 * weight bar chart, an expense donut chart and two lists of rows for rigs and bait recipes. Trips
 * and catches are loaded once and shared by the rig and bait computations. Two helpers build those
 * rows in code: a gray hint when a list is empty, or a block of title, subtitle and horizontal
 * progress bar.
 */
package com.example.androidemptyproject.ui.journal

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.JournalStats
import com.example.androidemptyproject.ui.widget.ExpenseDonutChartView
import com.example.androidemptyproject.ui.widget.SpeciesBarChartView
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

/**
 * 渔获统计复盘：
 * - 鱼种重量分布
 * - 装备出战次数与切线率
 * - 饵方命中率
 * - 消费分类（饼图 + 总览）
 */
class StatsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar: MaterialToolbar = findViewById(R.id.toolbar)
        toolbar.title = "江枫统计复盘"
        toolbar.setNavigationOnClickListener { finish() }
        val content = findViewById<android.view.ViewGroup>(R.id.content)
        // With attachToRoot set to true, inflate returns content itself rather than the inflated
        // root, so the lookups below search the whole content group.
        val v: View = layoutInflater.inflate(R.layout.activity_stats_overview, content, true)

        val head: TextView = v.findViewById(R.id.summary_head)
        val speciesChart: SpeciesBarChartView = v.findViewById(R.id.species_chart)
        val donut: ExpenseDonutChartView = v.findViewById(R.id.expense_donut_chart)
        val rigContainer: android.widget.LinearLayout = v.findViewById(R.id.rig_stats_container)
        val baitContainer: android.widget.LinearLayout = v.findViewById(R.id.bait_stats_container)

        // The coroutine is tied to the activity lifecycle and is cancelled when the activity is
        // destroyed. It runs on the main dispatcher, so it can set view properties directly.
        lifecycleScope.launch {
            val repo = journalRepository()
            val summary = repo.summary()
            // 总消费：累加全部消费记录金额
            val expenses = repo.tripExpenseDao().getAll()
            // The total counts every expense record, whichever trip it belongs to.
            val totalExpense = expenses.sumOf { it.amount }
            head.text = getString(R.string.stats_overview_head, summary.tripCount, summary.totalWeightKg, totalExpense)

            // -- 1) 鱼种分布 --
            val catches = repo.allCatches()
            // This trip list is reused by both the rig and bait statistics below, so it is fetched
            // only once.
            val trips = repo.getTrips(true)
            speciesChart.setData(JournalStats.speciesWeights(catches))

            // -- 2) 消费分类 --
            val cats = repo.expensesByCategory()
            // Sorting puts the largest amount first. For example, {bait: 30, gear: 120} becomes
            // gear (120.0), then bait (30.0).
            val slices = cats.entries.sortedByDescending { it.value }
                .map { ExpenseDonutChartView.Slice(it.key, it.value.toDouble()) }
            donut.setData(slices)

            // -- 3) 装备使用率 + 断线率 --
            val rigs = repo.getRigPlans()
            val rigStats = JournalStats.rigBreakStats(rigs, trips)
            // Clearing the container first keeps rows from being duplicated if this block runs
            // again.
            rigContainer.removeAllViews()
            if (rigStats.isEmpty()) {
                rigContainer.addView(makeHintText(getString(R.string.stats_no_rig_data)))
            } else {
                // A rate above 30 uses the danger color. Exactly 30% still uses the brand color,
                // because the test is strict.
                rigStats.forEach { s ->
                    rigContainer.addView(makeRateRow(
                        title = s.title,
                        subtitle = "出战 ${s.useCount} 次 · 切线 ${s.breakCount} 次（切线率 ${s.breakRatePct}%）",
                        pct = s.breakRatePct,
                        colorRes = if (s.breakRatePct > 30) R.color.status_danger else R.color.brand_primary
                    ))
                }
            }

            // -- 4) 饵方命中率 --
            val baits = repo.getBaitRecipes()
            val baitStats = JournalStats.baitHitStats(baits, trips, catches)
            baitContainer.removeAllViews()
            if (baitStats.isEmpty()) {
                baitContainer.addView(makeHintText(getString(R.string.stats_no_bait_data)))
            } else {
                // A hit rate of 50 or more uses the safe color, so 49% falls to the warm accent.
                baitStats.forEach { s ->
                    baitContainer.addView(makeRateRow(
                        title = s.name,
                        subtitle = "关联 ${s.tripCount} 趟 · 上鱼 ${s.hitCount} 趟（命中率 ${s.hitRatePct}%）",
                        pct = s.hitRatePct,
                        colorRes = if (s.hitRatePct >= 50) R.color.status_safe else R.color.accent_warm
                    ))
                }
            }
        }
    }

    /**
     * This text is shown in place of rows when a stats list is empty.
     */
    private fun makeHintText(msg: String): TextView = TextView(this).apply {
        text = msg
        setTextColor(ContextCompat.getColor(context, R.color.text_gray))
        textSize = 13f
    }

    private fun makeRateRow(
        title: String,
        subtitle: String,
        pct: Int,
        colorRes: Int,
    ): android.widget.LinearLayout =
        android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            // The bottom margin of 16 is in raw pixels, not dp, so the spacing between rows
            // changes with screen density.
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = 16 }
            addView(TextView(context).apply {
                text = title
                setTextColor(ContextCompat.getColor(context, R.color.text_dark))
                textSize = 14f
                setTypeface(null, android.graphics.Typeface.BOLD)
            })
            addView(TextView(context).apply {
                text = subtitle
                setTextColor(ContextCompat.getColor(context, R.color.text_gray))
                textSize = 12f
                setPadding(0, 4, 0, 6)
            })
            addView(ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
                max = 100
                // Clamped to the bar's 0–100 range, so 130 shows as 100 and -5 as 0.
                progress = pct.coerceIn(0, 100)
                // The tint comes from a color resource, so the bar's fill shows the color chosen
                // by the caller's threshold.
                progressTintList = ContextCompat.getColorStateList(context, colorRes)
            })
        }
}
