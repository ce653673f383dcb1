/*
 * Shows the user's trips as a filterable two-column card list, with a summary of the current month
 * above it. Each time the screen resumes, load reads trips, bait recipes, rig plans and catches
 * from the journal repository. It rebuilds the per-trip label maps, fills the monthly report, then
 * applyFilter hands the sorted, filtered trips to the adapter. The adapter holds the same mutable
 * maps the fragment clears and refills, not copies, so its rows show new labels once submit forces
 * a rebind. The filter chips only change the filter key and restyle themselves, then refilter the
 * cached trips without reading the repository again.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.JournalRepository
import com.example.androidemptyproject.data.JournalStats
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.ui.journal.DemoJournalActivity
import com.example.androidemptyproject.ui.journal.StatsActivity
import com.example.androidemptyproject.ui.journal.TripDetailActivity
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.util.CatchPhotoStore
import com.example.androidemptyproject.util.TripUiFormat
import com.example.androidemptyproject.util.journalRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class LogFragment : Fragment() {

    private lateinit var adapter: MagazineTripAdapter
    private var allTrips: List<TripEntity> = emptyList()
    /**
     * Keyed by trip id, this holds the "signal · 饵:bait" summary line. Like the other label maps,
     * it is cleared and refilled on every load.
     */
    private val tripMeta = mutableMapOf<Long, String>()
    private val tripWeightBadge = mutableMapOf<Long, String>()
    private val tripRigBadge = mutableMapOf<Long, String>()

    private val tripPhotoPaths = mutableMapOf<Long, String>()
    /**
     * Fish counts are used only by matchesFilter and are not handed to the adapter.
     */
    private val tripFishCount = mutableMapOf<Long, Int>()
    /**
     * Holds one of the chip tag values. Any value not handled in matchesFilter, including "all",
     * lets every trip through.
     */
    private var filter: String = "all"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_log, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        TabVisuals.bindBackground(view, R.drawable.bg_tab_log)

        // The primary action opens the trip editor and the secondary opens the demo journal
        // screen.
        view.findViewById<View>(R.id.empty_panel).let { emptyPanel ->
            TabVisuals.setupEmptyState(
                root = emptyPanel,
                illustrationRes = R.drawable.img_empty_log,
                title = getString(R.string.empty_log_title),
                message = getString(R.string.empty_log_message),
                chipLabels = listOf("时长重量", "线组复盘", "渔获实拍"),
                primaryText = getString(R.string.empty_log_primary),
                secondaryText = getString(R.string.empty_log_secondary),
                onPrimary = { openEditor() },
                onSecondary = {
                    startActivity(Intent(requireContext(), DemoJournalActivity::class.java))
                },

            )
        }
        // The adapter starts empty and receives the fragment's own maps, so whatever they hold at
        // bind time is what the rows display. Tapping a card opens that trip's detail screen by
        // id.
        adapter = MagazineTripAdapter(emptyList(), tripMeta, tripWeightBadge, tripRigBadge, tripPhotoPaths) { trip ->
            startActivity(
                TripDetailActivity.intent(
                    requireContext(), trip.id
                )
            )
        }

        val recycler = view.findViewById<RecyclerView>(R.id.list)
        // A staggered layout lets cards of different heights, such as those with or without a
        // thumbnail, pack into two columns.
        recycler.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recycler.adapter = adapter

        val filters = view.findViewById<LinearLayout>(R.id.filters)
        val filterItems =
            listOf(
                getString(R.string.log_filter_all) to "all",
                getString(R.string.log_filter_has_catch) to "catch",
                getString(R.string.log_filter_skunk) to "skunk",
                getString(R.string.log_filter_review) to "review",
                getString(R.string.log_filter_photo) to "photo",
            )
        // The tag stores the filter key, and refreshFilterChips compares against the tag rather
        // than the label, so the labels can come from string resources.
        for ((label, value) in filterItems) {
            val chip =
                layoutInflater.inflate(R.layout.item_filter_chip, filters, false) as TextView
            chip.text = label
            chip.tag = value
            // The order matters: set the key, restyle the chips, then refilter the data already
            // loaded.
            chip.setOnClickListener {
                filter = value
                refreshFilterChips(filters)
                applyFilter()
            }
            filters.addView(chip)
        }
        // The first styling pass highlights the "all" chip, because filter starts as "all".
        refreshFilterChips(filters)

        view.findViewById<View>(R.id.btn_add_dew).setOnClickListener { openEditor() }
        view.findViewById<View>(R.id.btn_log_stats).setOnClickListener {
            startActivity(Intent(requireContext(), StatsActivity::class.java))
        }
    }

    /**
     * Every child of the container must be a TextView chip, or the cast fails.
     */
    private fun refreshFilterChips(filters: LinearLayout) {
        for (i in 0 until filters.childCount) {
            val chip = filters.getChildAt(i) as TextView
            // The tag is an Any?, so this check uses String equality against the stored key.
            val active = filter == chip.tag
            chip.setTypeface(null, if (active) Typeface.BOLD else Typeface.NORMAL)
            chip.setBackgroundResource(
                if (active) R.drawable.bg_primary_button else R.drawable.bg_page_card,
            )
            val ctx = requireContext()
            chip.setTextColor(
                ContextCompat.getColor(
                    ctx,
                    if (active) android.R.color.white
                    else R.color.text_primary,
                ),
            )
        }
    }

    /**
     * Reloading on every resume means changes made in the editor or detail screens started from
     * here show up on return.
     */
    override fun onResume() {
        super.onResume()
        load()
    }

    private fun openEditor() {
        startActivity(
            TripEditorActivity.intent(requireContext()),
        )
    }

    private fun load() {
        // The maps are cleared and rebuilt inside this one coroutine before applyFilter runs, so
        // the rows are rebound only after every label is ready.
        lifecycleScope.launch {
            val repo = requireContext().journalRepository()
            allTrips = repo.getTrips()
            tripMeta.clear()
            tripWeightBadge.clear()
            tripRigBadge.clear()
            tripPhotoPaths.clear()
            tripFishCount.clear()
            // Indexing recipes and rigs by id, and catches by trip id, turns each per-trip lookup
            // into a map get instead of a scan.
            val recipesById = repo.getBaitRecipes().associateBy { it.id }
            val rigsById = repo.getRigPlans().associateBy { it.id }
            val byTrip = repo.allCatches().groupBy { it.tripId }
            for (t in allTrips) {
                val catches = byTrip[t.id].orEmpty()
                // This sums the count field, so a single catch record with count 3 adds 3 fish.
                val fish = catches.sumOf { it.count }
                val kg = JournalStats.totalCatchWeightKg(catches)
                tripFishCount[t.id] = fish
                // For example, 1.5 kg, 4 fish and 90 minutes gives "1.5 kg · 4尾 · 90分". A weight
                // of zero drops the first part, giving "4尾 · 90分".
                val weight = if (kg > 0) "%.1f kg · ".format(kg) else ""
                tripWeightBadge[t.id] = weight + "${fish}尾 · ${t.durationMinutes}分"
                // A linked recipe name takes priority over the free-text bait. If both are blank,
                // the line shows "—".
                val recipeName = t.recipeId?.let { recipesById[it]?.name }.orEmpty()
                val signal = t.floatSignal.ifBlank { "—" }
                val bait = if (recipeName.isNotBlank()) recipeName else t.bait.ifBlank { "—" }
                tripMeta[t.id] = "$signal · 饵:$bait"
                // A rig id with no matching plan yields null, so the rig part is simply left out.
                val rigLabel =
                    t.rigPlanId?.let { rigId ->
                        val rig = rigsById[rigId] ?: return@let null
                        "线组 ${rig.mainLineNo}#/${rig.subLineNo}#"
                    }
                val rigParts = mutableListOf<String>()
                rigLabel?.let { rigParts.add(it) }
                if (t.rigOutcome.isNotBlank()) rigParts.add(t.rigOutcome)
                if (recipeName.isNotBlank()) rigParts.add("窝料:$recipeName")
                // For example, rig 2/1 with outcome 切子线 and a recipe X gives "线组 2#/1# · 切子线 ·
                // 窝料:X". If none of the three is present, the result is an empty string, which the
                // adapter hides.
                tripRigBadge[t.id] = rigParts.joinToString(" · ")
                
                // This takes the first catch, in list order, that has a non-blank photo path.
                // Trips with no such catch get no entry, which both the photo filter and the
                // adapter treat as having no photo.
                val firstCatchPhoto = catches.firstNotNullOfOrNull { it.photoPath?.takeIf { path -> path.isNotBlank() } }
                if (firstCatchPhoto != null) {
                    tripPhotoPaths[t.id] = firstCatchPhoto
                }
            }
            bindMonthlyReport(repo, byTrip)
            applyFilter()
        }
    }

    private suspend fun bindMonthlyReport(
        repo: JournalRepository,
        byTrip: Map<Long, List<CatchEntity>>,
    ) {
        // The coroutine can resume after the view is gone, so this returns without touching any
        // widgets.
        val root = view ?: return
        val cal = Calendar.getInstance()
        val title = SimpleDateFormat("yyyy年M月战报", Locale.CHINA).format(Date())
        root.findViewById<TextView>(R.id.log_report_title).text = title

        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        // Each trip date is read in the default time zone and kept only if it falls in the same
        // calendar year and month as now. Calendar months are zero-based, but both sides use the
        // same scale.
        val monthTrips =
            allTrips.filter { trip ->
                val tc = Calendar.getInstance().apply { timeInMillis = trip.dateMillis }
                tc.get(Calendar.YEAR) == year && tc.get(Calendar.MONTH) == month
            }
        val monthCatches = monthTrips.flatMap { byTrip[it.id].orEmpty() }
        val totalWeight = JournalStats.totalCatchWeightKg(monthCatches)
        val maxSingle =
            monthCatches.mapNotNull { it.singleWeightKg ?: (it.totalWeightKg?.div(maxOf(1, it.count))) }
                .maxOrNull() ?: 0.0

        // Unlike the weight figures, the break rate covers all ended trips that have a recorded
        // outcome, not only this month's.
        val rigTrips = allTrips.filter { it.status == "ended" && it.rigOutcome.isNotBlank() }
        val breaks = rigTrips.count { it.rigOutcome == "切子线" || it.rigOutcome == "切主线" }
        // For example, 1 break out of 3 trips gives 33.3, which is truncated to 33. With no such
        // trips, the rate is 0.
        val breakRate = if (rigTrips.isEmpty()) 0 else (breaks * 100.0 / rigTrips.size).toInt()

        val totalExpense = repo.tripExpenseDao().totalAmount() ?: 0.0
        // The divisor is floored at 1, so with no ended trips the figure is the whole expense
        // total rather than a division by zero.
        val fishTrips = allTrips.count { it.status == "ended" }.coerceAtLeast(1)
        val amortized = totalExpense / fishTrips

        root.findViewById<TextView>(R.id.kpi_month_weight).text = "%.1fkg".format(totalWeight)
        root.findViewById<TextView>(R.id.kpi_max_single).text = "%.1fkg".format(maxSingle)
        root.findViewById<TextView>(R.id.kpi_break_rate).text = "$breakRate%"
        root.findViewById<TextView>(R.id.kpi_amortized_cost).text =
            "¥" + "%.0f".format(amortized)
    }

    private fun applyFilter() {
        val view = view ?: return
        val filtered =
            allTrips
                .filter { matchesFilter(it) }
                .sortedByDescending { it.dateMillis }
        adapter.submit(filtered)
        // The empty panel depends only on whether any trips exist at all. When trips exist but the
        // filter matches none, both the panel and the list are hidden.
        val empty = allTrips.isEmpty()
        view.findViewById<View>(R.id.empty_panel).isVisible = empty
        view.findViewById<RecyclerView>(R.id.list).isVisible = !empty && filtered.isNotEmpty()
    }

    /**
     * Trips missing from tripFishCount count as having no fish.
     */
    private fun matchesFilter(trip: TripEntity): Boolean {
        val fish = tripFishCount[trip.id] ?: 0
        return when (filter) {
            "catch" -> fish > 0
            "skunk" -> trip.status == "ended" && fish == 0
            "review" -> trip.status == "draft" || (trip.status == "ended" && trip.reviewNote.isBlank())
            "photo" -> !tripPhotoPaths[trip.id].isNullOrBlank()
            else -> true
        }
    }

    /**
     * Labels are looked up by trip id at bind time, and missing entries show as empty text.
     */
    private class MagazineTripAdapter(
        private var trips: List<TripEntity>,
        private val meta: Map<Long, String>,
        private val weightBadges: Map<Long, String>,
        private val rigBadges: Map<Long, String>,
        private val photos: Map<Long, String>,
        private val onClick: (TripEntity) -> Unit,
    ) : RecyclerView.Adapter<MagazineTripAdapter.VH>() {

        /**
         * This replaces the whole list and rebinds every row, with no diffing.
         */
        fun submit(list: List<TripEntity>) {
            trips = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_trip_magazine, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val t = trips[position]
            val ctx = holder.itemView.context
            holder.date.text = TripUiFormat.formatDate(t.dateMillis)
            // The break tag appears only for the two line-break outcomes.
            val breakRig = t.rigOutcome == "切子线" || t.rigOutcome == "切主线"
            holder.breakTag.isVisible = breakRig
            holder.breakTag.text = t.rigOutcome
            holder.spot.text = t.spotNameSnapshot.ifBlank { ctx.getString(R.string.trip_spot_unlinked) }
            holder.weightBadge.text = weightBadges[t.id].orEmpty()
            holder.catchesSummary.text = meta[t.id].orEmpty()
            val rigLine = rigBadges[t.id].orEmpty()
            holder.rigBadge.isVisible = rigLine.isNotBlank()
            holder.rigBadge.text = rigLine
            holder.meta.text =
                ctx.getString(
                    R.string.trip_detail_meta,
                    t.waterState.ifBlank { "—" },
                    TripUiFormat.statusLabel(ctx, t.status),
                )
            // The thumbnail is decoded on the main thread at size 320 every time a row binds. A
            // failed decode hides the image. Both hiding branches clear the drawable so a recycled
            // holder does not keep the previous trip's photo.
            val thumbPath = photos[t.id]
            if (thumbPath != null) {
                val bitmap = CatchPhotoStore.decodeThumbnail(thumbPath, 320)
                if (bitmap != null) {
                    holder.thumb.setImageBitmap(bitmap)
                    holder.thumb.isVisible = true
                } else {
                    holder.thumb.setImageDrawable(null)
                    holder.thumb.isVisible = false
                }
            } else {
                holder.thumb.setImageDrawable(null)
                holder.thumb.isVisible = false
            }
            // The listener is set again on every bind, so it captures the trip now at this
            // position.
            holder.itemView.setOnClickListener { onClick(t) }
        }

        override fun getItemCount(): Int = trips.size

        /**
         * The views are looked up once per holder, not on each bind.
         */
        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val thumb: ImageView = v.findViewById(R.id.catch_thumb)
            val date: TextView = v.findViewById(R.id.date)
            val breakTag: TextView = v.findViewById(R.id.break_tag)
            val spot: TextView = v.findViewById(R.id.spot)
            val weightBadge: TextView = v.findViewById(R.id.weight_badge)
            val rigBadge: TextView = v.findViewById(R.id.rig_badge)
            val catchesSummary: TextView = v.findViewById(R.id.catches_summary)
            val meta: TextView = v.findViewById(R.id.meta)
        }
    }
}
