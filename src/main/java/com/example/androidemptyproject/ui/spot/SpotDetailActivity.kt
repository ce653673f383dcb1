/*
 * Shows one fishing spot's archive: the spot id comes from the launching intent, the detail layout
 * is inflated into the shared toolbar layout, and the edit and new-trip buttons open editors for
 * that id. Every resume reloads from the journal repository in a lifecycle coroutine, filling the
 * profile text, the aggregate stats from JournalStats plus the expense sum, and a rebuilt list of
 * trip cards that each open their trip's detail. Because loading happens in onResume, changes made
 * in the editors show up on return.
 */
package com.example.androidemptyproject.ui.spot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.JournalStats
import com.example.androidemptyproject.ui.journal.TripDetailActivity
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.util.TripUiFormat
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

class SpotDetailActivity : AppCompatActivity() {

    /**
     * Set once in onCreate from the intent extra, 0 when the extra is absent; loading and both
     * buttons all use this value.
     */
    private var spotId: Long = 0L
    /**
     * Because inflate is called with attachToRoot true, it returns the R.id.content parent, not
     * the inflated layout's root, so later lookups search that container.
     */
    private lateinit var rootView: View

    companion object {
        private const val EXTRA_ID = "id"

        /**
         * Puts the id under the same key that onCreate reads back.
         */
        fun intent(context: Context, spotId: Long): Intent {
            return Intent(context, SpotDetailActivity::class.java).putExtra(EXTRA_ID, spotId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        spotId = intent.getLongExtra(EXTRA_ID, 0L)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        // Placeholder title, replaced by the spot name once loading succeeds.
        toolbar.title = "塘口作战档案"
        toolbar.setNavigationOnClickListener { finish() }

        // Content is attached here once; loadSpotArchive only refills these views.
        rootView = layoutInflater.inflate(R.layout.activity_spot_detail, findViewById(R.id.content), true)

        rootView.findViewById<TextView>(R.id.btn_edit).setOnClickListener {
            startActivity(SpotEditorActivity.intent(this, spotId))
        }

        rootView.findViewById<TextView>(R.id.btn_trip).setOnClickListener {
            startActivity(TripEditorActivity.intent(this, spotId = spotId))
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on the first show and again after any editor returns, so the screen reflects saved
        // edits.
        loadSpotArchive()
    }

    private fun loadSpotArchive() {
        lifecycleScope.launch {
            val repo = journalRepository()
            // If no spot has this id, the coroutine stops before touching any view, leaving the
            // placeholder title and empty fields.
            val spot = repo.getSpot(spotId) ?: return@launch
            
            // 1. 设置基础信息
            findViewById<MaterialToolbar>(R.id.toolbar).title = spot.name
            
            // Blank core fields show a fallback label, blank optional fields are left out, and the
            // note follows a blank line; trim drops the trailing newline the last appendLine
            // leaves.
            val profile = buildString {
                appendLine("岸位：${spot.shore.ifBlank { "未标注" }}")
                appendLine("收费：${spot.feeType.ifBlank { "未标注" }}")
                appendLine("主攻鱼种：${spot.targetSpecies.ifBlank { "未填写" }}")
                appendLine("交通路线：${spot.accessNote.ifBlank { "未填写" }}")
                appendLine("印象中鱼：${spot.impression.ifBlank { "未评价" }}")
                if (spot.depth.isNotBlank()) appendLine("水深：${spot.depth}")
                if (spot.bottom.isNotBlank()) appendLine("底质：${spot.bottom}")
                if (spot.season.isNotBlank()) appendLine("适宜季节：${spot.season}")
                if (spot.note.isNotBlank()) {
                    appendLine()
                    append("备忘：${spot.note}")
                }
            }.trim()
            rootView.findViewById<TextView>(R.id.profile).text = profile

            // 2. 计算统计数据
            val trips = repo.tripsForSpot(spotId)
            val allCatches = repo.allCatches()
            // Lookup maps from id to item; if two items share an id, the later one wins.
            val plans = repo.getRigPlans().associateBy { it.id }
            val recipes = repo.getBaitRecipes().associateBy { it.id }

            val stats = JournalStats.spotCombatSummary(trips, allCatches, plans, recipes)
            // Sums expenses only for the ids of this spot's trips.
            val totalExpense = repo.expenseSumForTrips(trips.map { it.id })

            rootView.findViewById<TextView>(R.id.combat_trips).text = stats.endedTripCount.toString()
            // One decimal place, so 2.46 kg shows as "2.5".
            rootView.findViewById<TextView>(R.id.combat_weight).text = "%.1f".format(stats.totalWeightKg)
            rootView.findViewById<TextView>(R.id.combat_max_single).text = "%.1f".format(stats.maxSingleWeightKg)
            
            rootView.findViewById<TextView>(R.id.combat_insights).text = buildString {
                appendLine("总尾数：${stats.totalFishCount} 尾 · 累计花费 ¥${"%.0f".format(totalExpense)}")
                appendLine("高频上鱼线组：${stats.topRigLabel}")
                append("高命中窝料：${stats.topBaitLabel}")
            }

            // 3. 动态填入作战史
            val container = rootView.findViewById<LinearLayout>(R.id.history_container)
            // Needed because this runs on every resume; without it the cards would pile up each
            // time.
            container.removeAllViews()

            if (trips.isEmpty()) {
                val empty = TextView(this@SpotDetailActivity).apply {
                    text = "暂无在此塘口的出钓记录，点击下方「在此开记」录入首条战绩"
                    setTextColor(getColor(R.color.text_gray))
                    textSize = 13f
                }
                container.addView(empty)
            } else {
                // Groups catches once instead of rescanning all catches per trip; a trip with no
                // catches gets an empty list and shows 0 fish.
                val catchesByTrip = allCatches.groupBy { it.tripId }
                trips.forEach { trip ->
                    val tripCatches = catchesByTrip[trip.id].orEmpty()
                    val fishCount = tripCatches.sumOf { it.count }
                    val totalWeight = JournalStats.totalCatchWeightKg(tripCatches)
                    
                    val plan = trip.rigPlanId?.let { plans[it] }
                    // Rig text appears only when the trip's plan id resolves to a plan; for
                    // example, mainLineNo 2, subLineNo 1 and a blank outcome give " · 线组主2/子1(—)".
                    val rigInfo = plan?.let { "主${it.mainLineNo}/子${it.subLineNo}" }.orEmpty()
                    val rigStatus = if (rigInfo.isNotBlank()) " · 线组${rigInfo}(${trip.rigOutcome.ifBlank { "—" }})" else ""
                    // The recipe name is used when the recipe id resolves; otherwise the free-text
                    // bait is shown, or "—" if that is blank.
                    val baitName = trip.recipeId?.let { recipes[it]?.name } ?: trip.bait.ifBlank { "—" }

                    val itemView = LinearLayout(this@SpotDetailActivity).apply {
                        orientation = LinearLayout.VERTICAL
                        setBackgroundResource(R.drawable.bg_page_card)
                        // Padding and margin are raw pixels, not dp, so their visual size varies
                        // with screen density.
                        setPadding(24, 18, 24, 18)
                        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                            bottomMargin = 12
                        }
                        // Tapping a card opens that trip's detail screen.
                        setOnClickListener {
                            startActivity(TripDetailActivity.intent(this@SpotDetailActivity, trip.id))
                        }
                    }

                    val dateTag = TextView(this@SpotDetailActivity).apply {
                        // The header line shows date, duration in minutes and a localized status
                        // label.
                        text = "${TripUiFormat.formatDate(trip.dateMillis)} · ${trip.durationMinutes}分 · ${TripUiFormat.statusLabel(this@SpotDetailActivity, trip.status)}"
                        setTextColor(getColor(R.color.text_dark))
                        textSize = 14f
                        setTypeface(null, android.graphics.Typeface.BOLD)
                    }
                    itemView.addView(dateTag)

                    val sumTag = TextView(this@SpotDetailActivity).apply {
                        text = "收获 ${fishCount}尾 / ${"%.1f".format(totalWeight)}kg · 饵:$baitName$rigStatus"
                        setTextColor(getColor(R.color.text_primary))
                        textSize = 12f
                        setPadding(0, 6, 0, 0)
                    }
                    itemView.addView(sumTag)

                    container.addView(itemView)
                }
            }
        }
    }
}
