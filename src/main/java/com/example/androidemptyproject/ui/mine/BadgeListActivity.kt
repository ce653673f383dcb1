/*
 * The badge wall: every badge from BadgeCalculator in a three-column grid, unlocked ones in full
 * colour and locked ones dimmed, with an "unlocked / total" summary above. Badges are computed on
 * each resume from the same journal data that the mine tab's badge shelf uses.
 */
package com.example.androidemptyproject.ui.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.Badge
import com.example.androidemptyproject.data.BadgeCalculator
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

class BadgeListActivity : AppCompatActivity() {

    private lateinit var summary: TextView
    private lateinit var grid: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_badge_wall)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        summary = findViewById(R.id.badge_summary)
        grid = findViewById(R.id.badge_grid)
        grid.layoutManager = GridLayoutManager(this, 3)
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            val repo = journalRepository()
            // Same inputs as MineFragment.refreshStats, so the wall and the shelf always agree.
            val badges = BadgeCalculator.compute(
                repo.getTrips(true), repo.allCatches(), repo.spotCount(), repo.readProgressDao().getAll()
            )
            summary.text = getString(R.string.badge_wall_summary, badges.count { it.unlocked }, badges.size)
            grid.adapter = BadgeCellAdapter(badges)
        }
    }

    private class BadgeCellAdapter(private val items: List<Badge>) : RecyclerView.Adapter<BadgeCellAdapter.VH>() {

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val icon: ImageView = v.findViewById(R.id.badge_icon)
            val title: TextView = v.findViewById(R.id.badge_title)
            val status: TextView = v.findViewById(R.id.badge_status)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_badge_cell, parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val badge = items[position]
            val ctx = holder.itemView.context
            holder.icon.setImageResource(badge.iconRes)
            holder.icon.alpha = if (badge.unlocked) 1f else 0.4f
            holder.title.text = badge.title
            holder.status.text = ctx.getString(if (badge.unlocked) R.string.badge_unlocked else R.string.badge_locked)
            holder.status.setTextColor(
                ContextCompat.getColor(ctx, if (badge.unlocked) R.color.brand_primary else R.color.text_gray)
            )
        }

        override fun getItemCount() = items.size
    }
}
