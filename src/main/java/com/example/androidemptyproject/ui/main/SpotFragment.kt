/*
 * Shows the user's saved spots in two places: a horizontal gallery of up to six top-ranked spots
 * and a vertical list that can be narrowed by fee-type chips and a search box. onResume loads
 * spots, trips, catches and expenses from the journal repository. From ended trips it builds a
 * per-spot summary line, a total catch weight and a short weight trend, and keeps them in maps
 * keyed by spot id. The list adapter reads those maps lazily when it binds each row, and
 * applyFilter combines allSpots with the chip and search state. The views and adapters are created
 * in onViewCreated, which must run before onResume's coroutine touches them.
 */
package com.example.androidemptyproject.ui.main

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.JournalStats
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.ui.spot.SpotDetailActivity
import com.example.androidemptyproject.ui.spot.SpotEditorActivity
import com.example.androidemptyproject.ui.widget.MiniSparklineView
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.wiki.WikiHubActivity
import com.example.androidemptyproject.util.journalRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class SpotFragment : Fragment() {

  private lateinit var adapter: RevisitSpotAdapter
  private lateinit var galleryAdapter: SpotGalleryAdapter
  private lateinit var galleryRecycler: RecyclerView
  private lateinit var heroStatText: TextView
  private var allSpots: List<SpotEntity> = emptyList()
  /**
   * These three maps are keyed by spot id and replaced as a whole on each onResume; a spot missing
   * from them shows an empty summary, no trend and 0 kg.
   */
  private var statsMap: Map<Long, String> = emptyMap()
  private var weightMap: Map<Long, Double> = emptyMap()
  private var trendMap: Map<Long, List<Float>> = emptyMap()
  /**
   * Holds either the FEE_ALL sentinel or a fee label compared for equality with
   * SpotEntity.feeType.
   */
  private var selectedFeeFilter = FEE_ALL
  private var searchQuery = ""

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? = inflater.inflate(R.layout.fragment_spot, container, false)

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?,
  ) {
    super.onViewCreated(view, savedInstanceState)
    TabVisuals.bindBackground(view, R.drawable.bg_tab_spot)

    // Shared by the empty-state button, both banners and the two add buttons, so every entry point
    // opens the same blank editor.
    fun openEditor() {
      startActivity(SpotEditorActivity.intent(requireContext()))
    }

    TabVisuals.setupEmptyState(
      root = view.findViewById(R.id.empty_panel),
      illustrationRes = R.drawable.img_empty_spot,
      title = getString(R.string.empty_spot_title),
      message = getString(R.string.empty_spot_message),
      chipLabels = listOf("岸位", "收费", "主攻鱼"),
      primaryText = getString(R.string.empty_spot_primary),
      onPrimary = ::openEditor,
    )

    heroStatText = view.findViewById(R.id.spot_overview_stat)
    // Placeholder shown until onResume computes the real totals.
    heroStatText.text = getString(R.string.spot_hero_default_stat)
    view.findViewById<View>(R.id.btn_gallery_add_spot).setOnClickListener { openEditor() }
    view.findViewById<View>(R.id.spot_hero_banner).setOnClickListener { openEditor() }
    view.findViewById<View>(R.id.spot_wiki_banner).setOnClickListener {
      startActivity(WikiHubActivity.intent(requireContext()))
    }

    galleryRecycler = view.findViewById(R.id.spot_gallery_recycler)
    galleryRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
    galleryAdapter = SpotGalleryAdapter { spot ->
      startActivity(SpotDetailActivity.intent(requireContext(), spot.id))
    }
    galleryRecycler.adapter = galleryAdapter

    val list = view.findViewById<RecyclerView>(R.id.list)
    // stats and trend are lambdas rather than precomputed lists, so each bind reads whatever
    // statsMap and trendMap hold at that moment; after onResume swaps the maps, applyFilter's
    // submit rebinds rows with fresh values.
    adapter = RevisitSpotAdapter(
      emptyList(),
      stats = { spot -> statsMap[spot.id].orEmpty() },
      trend = { spot -> trendMap[spot.id].orEmpty() },
    ) { spot ->
      startActivity(SpotDetailActivity.intent(requireContext(), spot.id))
    }
    list.layoutManager = LinearLayoutManager(requireContext())
    list.adapter = adapter

    view.findViewById<View>(R.id.btn_add_pond).setOnClickListener { openEditor() }

    val searchEdit = view.findViewById<EditText>(R.id.spot_search)
    searchEdit.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
      override fun afterTextChanged(s: Editable?) {
        // Trimmed so that a query of only spaces counts as blank and turns the search condition
        // off.
        searchQuery = s?.toString().orEmpty().trim()
        applyFilter()
      }
    })

    val feeFilters = view.findViewById<LinearLayout>(R.id.spot_fee_filters)
    // Each pair is (chip label, tag value). The fee chips use their own label as the value, so a
    // spot matches only if its feeType holds exactly that string. The "all" chip uses a sentinel
    // that no real fee type is expected to equal.
    listOf(
      getString(R.string.spot_fee_all) to FEE_ALL,
      getString(R.string.spot_fee_free) to getString(R.string.spot_fee_free),
      getString(R.string.spot_fee_hour) to getString(R.string.spot_fee_hour),
      getString(R.string.spot_fee_weight) to getString(R.string.spot_fee_weight),
    ).forEach { (label, value) ->
      val chip = layoutInflater.inflate(R.layout.item_filter_chip, feeFilters, false) as TextView
      chip.text = label
      // The tag is what refreshFeeChips compares with selectedFeeFilter to decide which chip looks
      // selected.
      chip.tag = value
      chip.setOnClickListener {
        selectedFeeFilter = value
        refreshFeeChips(feeFilters)
        applyFilter()
      }
      feeFilters.addView(chip)
    }
    // Styles the chips once at creation, so the "all" chip starts highlighted.
    refreshFeeChips(feeFilters)
  }

  /**
   * Assumes every child of the container is a TextView chip tagged with its filter value; exactly
   * one chip matches, because values are distinct.
   */
  private fun refreshFeeChips(container: LinearLayout) {
    for (i in 0 until container.childCount) {
      val chip = container.getChildAt(i) as TextView
      val selected = selectedFeeFilter == chip.tag
      chip.setTypeface(null, if (selected) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)
      chip.setBackgroundResource(if (selected) R.drawable.bg_primary_button else R.drawable.bg_page_card)
      chip.setTextColor(
        ContextCompat.getColor(
          requireContext(),
          if (selected) android.R.color.white else R.color.text_primary,
        )
      )
    }
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, so spots added or edited in the editor or detail screens appear on
    // return.
    lifecycleScope.launch {
      val repo = requireContext().journalRepository()
      allSpots = repo.getSpots()
      // All catches are loaded once and grouped by trip id, so the per-spot loop looks them up in
      // the map instead of querying per trip.
      val catchesByTrip = repo.allCatches().groupBy { it.tripId }
      val dateFormat = SimpleDateFormat("M/d", Locale.CHINA)

      val newStats = mutableMapOf<Long, String>()
      val newWeights = mutableMapOf<Long, Double>()
      val newTrends = mutableMapOf<Long, List<Float>>()
      for (spot in allSpots) {
        val trips = repo.tripsForSpot(spot.id)
        // Only trips with status "ended" feed the count, weight, trend and recent dates; the
        // expense sum further down covers all of the spot's trips.
        val ended = trips.filter { it.status == "ended" }
        val totalWeight = ended.sumOf { t -> catchesByTrip[t.id].orEmpty().let(JournalStats::totalCatchWeightKg) }
        // Sorts ascending and keeps the last six, giving the newest six ended trips from oldest to
        // newest; with eight ended trips the series holds the weights of the third through eighth
        // by date.
        val trendWeights = ended
          .sortedBy { it.dateMillis }
          .takeLast(6)
          .map { t -> catchesByTrip[t.id].orEmpty().let(JournalStats::totalCatchWeightKg).toFloat() }
        newTrends[spot.id] = trendWeights
        newWeights[spot.id] = totalWeight
        // Takes the first two ended trips in the order tripsForSpot returned them and formats them
        // as month/day; the fallback string is used when there are none.
        val recent = ended.take(2).joinToString(" · ") { t ->
          dateFormat.format(Date(t.dateMillis))
        }.ifBlank { getString(R.string.spot_no_recent) }
        val spend = repo.expenseSumForTrips(trips.map { it.id })
        // With 3 ended trips totaling 12.34 kg and spend 85.6, the weight prints as 12.3 and the
        // spend as 86.
        newStats[spot.id] = "出钓${ended.size}次(${"%.1f".format(totalWeight)}kg) · $recent｜¥${"%.0f".format(spend)}"
      }
      // The maps are published only after the loop finishes, so adapters never read a half-built
      // set.
      statsMap = newStats
      weightMap = newWeights
      trendMap = newTrends
      // Sums per-spot totals, so the hero line's catch figure matches the sum of the gallery and
      // list weights.
      val totalCatch = newWeights.values.sum()
      heroStatText.text = if (allSpots.isEmpty()) {
        getString(R.string.spot_hero_default_stat)
      } else {
        "已收录 ${allSpots.size} 座塘口 · 累计出鱼 ${"%.1f".format(totalCatch)} kg"
      }

      // Gallery ranks spots by rating weighted together with total catch weight
      val topSpots = allSpots
        .sortedByDescending { spot -> spot.rating * 10f + (newWeights[spot.id] ?: 0.0).toFloat() }
        .take(6)
      // With the ranking score rating × 10 + total kg, a 4.5-rated spot with 12.3 kg scores 57.3
      // and beats a 5.0-rated spot with no catches at 50. The gallery is hidden entirely when
      // there are no spots.
      galleryRecycler.visibility = if (topSpots.isEmpty()) View.GONE else View.VISIBLE
      // The gallery receives the same weight map, so its cards show the same totals as the hero
      // line.
      galleryAdapter.submit(topSpots, newWeights)
      applyFilter()
    }
  }

  /**
   * Can run from the text watcher or the resume coroutine after the view is gone, hence the early
   * return on a null view. A spot must pass both the fee condition and a case-insensitive
   * substring match on any of four text fields.
   */
  private fun applyFilter() {
    val v = view ?: return
    val filtered = allSpots.filter { spot ->
      val feeOk = selectedFeeFilter == FEE_ALL || spot.feeType == selectedFeeFilter
      val searchOk = searchQuery.isBlank() ||
        listOf(spot.name, spot.targetSpecies, spot.shore, spot.note).any {
          it.contains(searchQuery, ignoreCase = true)
        }
      feeOk && searchOk
    }
    adapter.submit(filtered)
    // Visibility depends on whether any spots exist at all, not on the filtered result, so a
    // filter with no matches shows an empty list rather than the empty-state panel.
    val isEmpty = allSpots.isEmpty()
    v.findViewById<View>(R.id.empty_panel).visibility = if (isEmpty) View.VISIBLE else View.GONE
    v.findViewById<View>(R.id.list).visibility = if (isEmpty) View.GONE else View.VISIBLE
  }

  companion object {
    private const val FEE_ALL = "__all__"
  }

  /**
   * Holds the filtered list; submit replaces it and rebinds every row, with no item diffing.
   */
  private class RevisitSpotAdapter(
    private var items: List<SpotEntity>,
    private val stats: (SpotEntity) -> String,
    private val trend: (SpotEntity) -> List<Float>,
    private val onClick: (SpotEntity) -> Unit,
  ) : RecyclerView.Adapter<RevisitSpotAdapter.VH>() {

    fun submit(list: List<SpotEntity>) {
      items = list
      notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
      val v = LayoutInflater.from(parent.context).inflate(R.layout.item_spot_revisit, parent, false)
      return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
      val spot = items[position]
      val ctx = holder.itemView.context
      holder.name.text = spot.name
      // A blank shore falls back to a fixed label.
      holder.shoreTag.text = spot.shore.ifBlank { "综合岸" }
      // Joins only the non-blank fields among fee, species and depth; if all three are blank, the
      // hint text below is shown instead.
      val envLine = listOf(spot.feeType, spot.targetSpecies, spot.depth)
        .filter { it.isNotBlank() }
        .joinToString(" · ")
      holder.env.text = envLine.ifBlank { "点击查看水情与历史战绩" }
      holder.stats.text = stats(spot)
      val series = trend(spot)
      holder.sparkline.setSeries(series)
      // The count in the caption equals the number of trend points, at most six.
      holder.sparkCaption.text = if (series.isEmpty()) {
        "暂无作钓"
      } else {
        "近${series.size}场口情"
      }

      // Matches the shore against localized string resources; any other value, including blank,
      // gets the warm accent color.
      val colorRes = when (spot.shore) {
        ctx.getString(R.string.spot_shore_deep) -> R.color.text_gray
        ctx.getString(R.string.spot_shore_near) -> R.color.brand_primary
        else -> R.color.accent_warm
      }
      holder.itemView.findViewById<View>(R.id.shore_bar)
        .setBackgroundColor(ContextCompat.getColor(ctx, colorRes))
      // Reassigned on each bind, because recycled holders would otherwise keep a previous spot's
      // click target.
      holder.itemView.setOnClickListener { onClick(spot) }
    }

    override fun getItemCount() = items.size

    class VH(v: View) : RecyclerView.ViewHolder(v) {
      val name: TextView = v.findViewById(R.id.name)
      val shoreTag: TextView = v.findViewById(R.id.shore_tag)
      val env: TextView = v.findViewById(R.id.env)
      val stats: TextView = v.findViewById(R.id.stats)
      val sparkline: MiniSparklineView = v.findViewById(R.id.spot_sparkline)
      val sparkCaption: TextView = v.findViewById(R.id.sparkline_caption)
    }
  }

  /**
   * Shows the ranked spots passed in by onResume together with their total weights.
   */
  private class SpotGalleryAdapter(
    private val onSpotClick: (SpotEntity) -> Unit,
  ) : RecyclerView.Adapter<SpotGalleryAdapter.SpotVH>() {

    private var topSpots: List<SpotEntity> = emptyList()
    private var weights: Map<Long, Double> = emptyMap()

    fun submit(spots: List<SpotEntity>, weightMap: Map<Long, Double>) {
      topSpots = spots
      weights = weightMap
      notifyDataSetChanged()
    }

    override fun getItemCount(): Int = topSpots.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpotVH {
      val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.item_spot_gallery_card, parent, false)
      return SpotVH(view)
    }

    override fun onBindViewHolder(holder: SpotVH, position: Int) {
      val spot = topSpots[position]
      // Joins non-blank fee and shore, falling back to a fixed label when both are blank.
      holder.fee.text = listOf(spot.feeType, spot.shore).filter { it.isNotBlank() }.joinToString(" · ")
        .ifBlank { "常规塘口" }
      // A rating of zero or less shows a fixed label instead of a star value.
      holder.rating.text = if (spot.rating > 0f) "★ ${"%.1f".format(spot.rating)}" else "高分塘"
      holder.name.text = spot.name
      // A spot absent from the weight map shows 0.0 kg.
      val w = weights[spot.id] ?: 0.0
      holder.weight.text = "主攻 ${spot.targetSpecies.ifBlank { "综合" }} · 累计 ${"%.1f".format(w)}kg"
      holder.itemView.setOnClickListener { onSpotClick(spot) }
    }

    class SpotVH(v: View) : RecyclerView.ViewHolder(v) {
      val fee: TextView = v.findViewById(R.id.gallery_spot_fee)
      val rating: TextView = v.findViewById(R.id.gallery_spot_rating)
      val name: TextView = v.findViewById(R.id.gallery_spot_name)
      val weight: TextView = v.findViewById(R.id.gallery_spot_weight)
    }
  }
}
