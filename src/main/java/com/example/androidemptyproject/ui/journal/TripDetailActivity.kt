package com.example.androidemptyproject.ui.journal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.JournalStats
import com.example.androidemptyproject.util.CatchPhotoStore
import com.example.androidemptyproject.util.TripUiFormat
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

/** 行程详情：信息卡片来自布局，收获条目用轻量 LinearLayout 动态生成。 */
class TripDetailActivity : AppCompatActivity() {

    private lateinit var rootView: View

    companion object {
        private const val EXTRA_ID = ""
        fun intent(context: Context, tripId: Long) =
            Intent(context, TripDetailActivity::class.java).putExtra(EXTRA_ID, tripId)
    }

    private var tripId: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tripId = intent.getLongExtra(EXTRA_ID, 0L)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.trip_detail_title)
        toolbar.setNavigationOnClickListener { finish() }

        val root = layoutInflater.inflate(R.layout.activity_trip_detail,
            findViewById<ViewGroup>(R.id.content), true)
        rootView = root

        root.findViewById<TextView>(R.id.btn_edit).setOnClickListener {
            startActivity(TripEditorActivity.intent(this, tripId))
        }
        root.findViewById<TextView>(R.id.btn_delete).setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("")
                .setMessage("")
                .setPositiveButton(R.string.common_confirm) { _, _ ->
                    lifecycleScope.launch {
                        journalRepository().deleteTrip(tripId)
                        finish()
                    }
                }
                .setNegativeButton(R.string.common_cancel, null)
                .show()
        }
    }

    override fun onResume() { super.onResume(); load(rootView) }

    private fun load(root: View) {
        lifecycleScope.launch {
            val repo = journalRepository()
            val withCatches = repo.getTripWithCatches(tripId) ?: return@launch
            val trip = withCatches.trip
            val weight = JournalStats.totalCatchWeightKg(withCatches.catches)
            val fishCount = withCatches.catches.sumOf { it.count }

            // 钓点
            root.findViewById<TextView>(R.id.detail_spot_title).text =
                trip.spotNameSnapshot.ifBlank { getString(R.string.trip_spot_unlinked) }

            root.findViewById<TextView>(R.id.detail_status_badge).text =
                TripUiFormat.statusLabel(this@TripDetailActivity, trip.status)

            // 日期与统计
            root.findViewById<TextView>(R.id.detail_date_duration).text =
                "${TripUiFormat.formatDate(trip.dateMillis)}${trip.durationMinutes}$fishCount${"".format(weight)}"

            // 环境标签
            val envTags = buildList {
                add("${trip.wind.ifBlank { "" }}")
                add("${trip.waterState.ifBlank { "" }}")
                add("${trip.timePeriod.ifBlank { "" }}")
                add("${trip.floatSignal.ifBlank { "" }}")
                add(trip.gearScore?.let { "$it" } ?: "")
            }
            root.findViewById<TextView>(R.id.detail_env_tags).text = envTags.joinToString("")

            // 钓组
            val rigPlan = trip.rigPlanId?.let { repo.getRigPlan(it) }
            root.findViewById<TextView>(R.id.detail_rig_info).text = buildString {
                if (rigPlan != null) {
                    append("${rigPlan.title}${rigPlan.mainLineNo}${rigPlan.subLineNo}${rigPlan.hookSpec}${rigPlan.safetyMarginPct}")
                    if (trip.rigOutcome.isNotBlank()) append("${trip.rigOutcome}")
                } else {
                    append(trip.method.ifBlank { "" })
                }
            }

            // 饵料
            val recipe = trip.recipeId?.let { repo.getBaitRecipe(it) }
            root.findViewById<TextView>(R.id.detail_bait_info).text = buildString {
                if (recipe != null) {
                    append("${recipe.name}（${recipe.mainBait}${if (recipe.subBait.isNotBlank()) " + ${recipe.subBait}" else ""}）")
                } else {
                    append(trip.bait.ifBlank { "" })
                }
            }

            val reviewView = root.findViewById<TextView>(R.id.detail_review_note)
            if (trip.reviewNote.isNotBlank()) {
                reviewView.visibility = View.VISIBLE
                reviewView.text = "${trip.reviewNote}"
            } else {
                reviewView.visibility = View.GONE
            }

            // 收获列表（动态添加 LinearLayout 卡片）
            val container = root.findViewById<LinearLayout>(R.id.catches_container)
            container.removeAllViews()
            if (withCatches.catches.isEmpty()) {
                val empty = TextView(this@TripDetailActivity).apply {
                    text = "暂无收获记录"
                    setTextColor(getColor(R.color.text_gray))
                    textSize = 13f
                }
                container.addView(empty)
            } else {
                for (c in withCatches.catches) {
                    val card = LinearLayout(this@TripDetailActivity).apply {
                        orientation = LinearLayout.VERTICAL
                        setBackgroundResource(R.drawable.bg_page_card)
                        setPadding(24, 20, 24, 20)
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply { bottomMargin = 16 }
                    }
                    val weight = c.totalWeightKg?.let { "".format(it).trimEnd('0').trimEnd(*charArrayOf()) + "" } ?: ""
                    val weightEach = c.singleWeightKg?.let { "${"".format(it).trimEnd('0').trimEnd(*charArrayOf())}" } ?: ""
                    val released = if (c.released) "" else ""

                    val header = TextView(this@TripDetailActivity).apply {
                        text = "${c.species}${c.count}"
                        setTextColor(getColor(R.color.text_dark))
                        textSize = 15f
                        setTypeface(null, android.graphics.Typeface.BOLD)
                    }
                    val detailText = TextView(this@TripDetailActivity).apply {
                        text = "$weight$weightEach$released"
                        setTextColor(getColor(R.color.text_primary))
                        textSize = 13f
                        setPadding(0, 6, 0, 0)
                    }
                    card.addView(header)
                    card.addView(detailText)

                    val photoPath = c.photoPath.orEmpty()
                    val thumbnail = photoPath.takeIf { it.isNotBlank() }
                        ?.let { CatchPhotoStore.decodeThumbnail(it, 640) }
                    if (thumbnail != null) {
                        val imageView = ImageView(this@TripDetailActivity).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                (180 * resources.displayMetrics.density).toInt(),
                            ).apply { topMargin = 14 }
                            scaleType = ImageView.ScaleType.CENTER_CROP
                            setImageBitmap(thumbnail)
                            setOnClickListener { showPhotoPreview(photoPath) }
                        }
                        card.addView(imageView)
                    }

                    container.addView(card)
                }
            }
        }
    }

    private fun showPhotoPreview(path: String) {
        val fullImage = CatchPhotoStore.decodeThumbnail(path, 1280) ?: return
        val imageView = ImageView(this).apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageBitmap(fullImage)
        }
        AlertDialog.Builder(this)
            .setView(imageView)
            .setPositiveButton("", null)
            .show()
    }
}
