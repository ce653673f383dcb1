/*
 * Shows every catch that has a photo as a three-column grid of thumbnails, with a row of species
 * chips above it to narrow the grid. onResume reloads allPhotos from the journal repository,
 * rebuilds the chips, then renders the grid. A chip click only changes selectedSpecies and
 * re-renders the grid. Tapping a tile opens the trip detail for that catch's trip.
 */
package com.example.androidemptyproject.ui.gear

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.ui.journal.TripDetailActivity
import com.example.androidemptyproject.util.CatchPhotoStore
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.launch

/** 所有带照片的鱼获，按鱼种分类筛选 */
class CatchAlbumActivity : AppCompatActivity() {

    private lateinit var grid: RecyclerView
    private lateinit var emptyView: TextView
    private lateinit var speciesChips: ChipGroup

    private var allPhotos: List<CatchEntity> = emptyList()
    /**
     * "全部" is the show-all value: it is always the first chip label, and renderGrid skips
     * filtering when it is selected.
     */
    private var selectedSpecies: String = "全部"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = getString(R.string.catch_album_title)
            setNavigationOnClickListener { finish() }
        }
        val content = layoutInflater.inflate(
            R.layout.activity_catch_album, findViewById(R.id.content), true
        )
        grid = content.findViewById(R.id.grid)
        emptyView = content.findViewById(R.id.empty)
        speciesChips = content.findViewById(R.id.album_species_chips)
        grid.layoutManager = GridLayoutManager(this, 3)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so changes made on the trip detail screen appear on return.
        // Chips are rebuilt before the grid so a stale selection is reset first.
        lifecycleScope.launch {
            allPhotos = journalRepository().catchesWithPhotos()
            setupSpeciesChips()
            renderGrid()
        }
    }

    private fun setupSpeciesChips() {
        speciesChips.removeAllViews()
        // Blank species get no chip, so their photos show only under "全部". distinct keeps
        // first-seen order, e.g. Bass, Carp, Bass gives 全部, Bass, Carp.
        val speciesList = listOf("全部") + allPhotos.map { it.species }.filter { it.isNotBlank() }.distinct()
        // If the selected species vanished after a reload, this falls back to show-all rather than
        // leaving an empty grid with no chip checked.
        if (selectedSpecies !in speciesList) selectedSpecies = "全部"
        speciesList.forEach { species ->
            val chip = Chip(this).apply {
                id = View.generateViewId()
                text = species
                isCheckable = true
                isChecked = species == selectedSpecies
                // Clicking neither reloads data nor rebuilds the chips; it only re-filters the
                // list already held in allPhotos.
                setOnClickListener {
                    selectedSpecies = species
                    renderGrid()
                }
            }
            speciesChips.addView(chip)
        }
    }

    private fun renderGrid() {
        val filtered = if (selectedSpecies == "全部") allPhotos
            else allPhotos.filter { it.species == selectedSpecies }

        if (filtered.isEmpty()) {
            emptyView.isVisible = true
            grid.isVisible = false
        } else {
            emptyView.isVisible = false
            grid.isVisible = true
            // Each render builds a new adapter holding the filtered list instead of updating the
            // old one.
            grid.adapter = PhotoAdapter(filtered) { tripId ->
                startActivity(TripDetailActivity.intent(this, tripId))
            }
        }
    }

    companion object {
        fun intent(context: android.content.Context): Intent =
            Intent(context, CatchAlbumActivity::class.java)
    }

    private class PhotoAdapter(
        private val items: List<CatchEntity>,
        private val onClick: (tripId: Long) -> Unit
    ) : RecyclerView.Adapter<PhotoAdapter.VH>() {

        class VH(v: android.view.View) : RecyclerView.ViewHolder(v) {
            val img: ImageView = v.findViewById(R.id.photo)
            val label: TextView = v.findViewById(R.id.photo_label)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_catch_photo, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            // A null photoPath is passed as an empty path. When no bitmap comes back, the image is
            // cleared so a recycled holder does not show the previous item's photo.
            val bm = CatchPhotoStore.decodeThumbnail(item.photoPath ?: "", 360)
            if (bm != null) holder.img.setImageBitmap(bm) else holder.img.setImageDrawable(null)
            // Weight is shown to one decimal, e.g. 2.36 gives " 2.4kg". A null weight leaves the
            // label as the species alone.
            val wt = item.totalWeightKg?.let { " ${String.format("%.1f", it)}kg" } ?: ""
            holder.label.text = "${item.species}$wt"
            // The listener is set again on every bind so a recycled view opens its current item's
            // trip.
            holder.itemView.setOnClickListener { onClick(item.tripId) }
        }

        override fun getItemCount(): Int = items.size
    }
}
