/*
 * Reads rig plans and gear items from the journal repository once, then fills three parts of the
 * Home screen: a gear-health badge, a combined wear list and up to five rig-plan cards. Gear items
 * and plans each become WearEntry rows, which are sorted by wear and handed to wearAdapter; the
 * plan cards are inflated into the given container. The service and delete buttons on each card
 * call the same repository in lifecycleScope and then call refreshRigPlansAndWear with root. The
 * function suspends and calls requireContext, so it must run in a coroutine while the fragment is
 * attached.
 */
package com.example.androidemptyproject.ui.main

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.tackle.GearMaintenanceEngine
import com.example.androidemptyproject.data.tackle.WearLevel
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.util.journalRepository
import kotlinx.coroutines.launch

internal suspend fun HomeFragment.loadRigPlansAndWear(
    healthBadge: TextView,
    wearEmpty: TextView,
    wearRecycler: RecyclerView,
    container: LinearLayout,
    emptyPlans: TextView,
    root: View,
) {
    val repository = requireContext().journalRepository()
    val plans = repository.getRigPlans()
    val gearItems = repository.gearItemDao().getAll()

    // The score picks the badge colour: 75 and above is safe, 50–74 is amber and anything lower is
    // danger, so a score of 60 shows amber.
    val healthScore = GearMaintenanceEngine.overallGearHealthScore(gearItems, plans)
    healthBadge.text = "装备健康 $healthScore%"
    healthBadge.setTextColor(
        ContextCompat.getColor(
            requireContext(),
            when {
                healthScore >= 75 -> R.color.status_safe
                healthScore >= 50 -> R.color.cockpit_amber
                else -> R.color.status_danger
            },
        ),
    )

    val wearEntries = buildList {
        gearItems.forEach { gear ->
            val unitPrice = if (gear.unitPrice > 0) gear.unitPrice else {
                GearMaintenanceEngine.defaultPriceForType(gear.type)
            }
            // The cost per trip is shown only when usageCount is above zero. Unused gear shows its
            // estimated value instead.
            val yuanPerTrip = GearMaintenanceEngine.amortizedCostPerTrip(unitPrice, gear.usageCount)
            add(
                HomeFragment.WearEntry(
                    id = gear.id,
                    isSalmonRig = false,
                    title = "${gear.type} · ${gear.name}",
                    wearPct = gear.wearPct,
                    summary = if (gear.usageCount > 0) {
                        "已战${gear.usageCount}次 · 摊销 ¥${"%.1f".format(yuanPerTrip)}/次"
                    } else {
                        "待出战 · 估值 ¥${"%.0f".format(unitPrice)}"
                    },
                ),
            )
        }
        // No price is read from a plan, so every plan uses the default price for the "配线方案" type.
        // isSalmonRig = true tells these rows apart from gear rows, whose ids may overlap.
        plans.forEach { plan ->
            val unitPrice = GearMaintenanceEngine.defaultPriceForType("配线方案")
            val yuanPerTrip = GearMaintenanceEngine.amortizedCostPerTrip(unitPrice, plan.useCount)
            add(
                HomeFragment.WearEntry(
                    id = plan.id,
                    isSalmonRig = true,
                    title = "线组 · ${plan.targetSpecies} ${plan.mainLineNo}#/${plan.subLineNo}#",
                    wearPct = plan.wearPct,
                    summary = if (plan.useCount > 0) {
                        "出战${plan.useCount}次 · 摊销 ¥${"%.1f".format(yuanPerTrip)}/次"
                    } else {
                        "已同步 · ${plan.syncReceiptId.ifBlank { "待实战" }}"
                    },
                ),
            )
        }
    }.sortedByDescending { it.wearPct }

    // Only one of the empty text and the recycler is visible at a time.
    wearEmpty.visibility = if (wearEntries.isEmpty()) View.VISIBLE else View.GONE
    wearRecycler.visibility = if (wearEntries.isNotEmpty()) View.VISIBLE else View.GONE
    wearAdapter.submit(wearEntries)

    // Clears the cards from an earlier load so that reloading does not duplicate them.
    container.removeAllViews()
    emptyPlans.visibility = if (plans.isEmpty()) View.VISIBLE else View.GONE

    // Only the first five plans, in repository order, get cards. The empty text above depends on
    // the full list.
    plans.take(5).forEach { plan ->
        val item = layoutInflater.inflate(R.layout.item_rig_plan_card, container, false)
        item.findViewById<TextView>(R.id.rig_title).text = plan.title
        item.findViewById<TextView>(R.id.rig_spec).text =
            "主${plan.mainLineNo}# / 子${plan.subLineNo}# · ${plan.hookSpec} · 漂${plan.floatLeadRangeG}"
        item.findViewById<TextView>(R.id.rig_stats).text =
            "安全裕度 ${plan.safetyMarginPct}% · 切线比 ${"%.2f".format(plan.cutProtectionRatio)} · 实战 ${plan.useCount}次(切${plan.breakCount}次) · 累计${"%.1f".format(plan.totalCaughtKg)}kg"

        val syncBadge = item.findViewById<TextView>(R.id.rig_sync_badge)
        // "synced_mock" shows the receipt id if there is one, otherwise a fallback label. Every
        // state other than "syncing" reads as local only.
        syncBadge.text = when (plan.syncState) {
            "synced_mock" ->
                if (plan.syncReceiptId.isNotBlank()) "已同步 ${plan.syncReceiptId}" else "已模拟同步"
            "syncing" -> "同步中…"
            else -> "仅本地"
        }

        val wearBadge = item.findViewById<TextView>(R.id.rig_wear_badge)
        // The three wear levels each get their own background and text colour.
        val wearLevel = GearMaintenanceEngine.evaluateWearLevel(plan.wearPct)
        wearBadge.text = "损耗 ${plan.wearPct}% · ${wearLevel.label}"
        val ctx = requireContext()
        when (wearLevel) {
            WearLevel.CRITICAL -> {
                wearBadge.setBackgroundResource(R.drawable.bg_wear_badge_danger)
                wearBadge.setTextColor(ContextCompat.getColor(ctx, R.color.status_danger))
            }
            WearLevel.ATTENTION -> {
                wearBadge.setBackgroundResource(R.drawable.bg_wear_badge_caution)
                wearBadge.setTextColor(ContextCompat.getColor(ctx, R.color.status_caution))
            }
            WearLevel.HEALTHY -> {
                wearBadge.setBackgroundResource(R.drawable.bg_wear_badge_safe)
                wearBadge.setTextColor(ContextCompat.getColor(ctx, R.color.status_safe))
            }
        }

        // After the repository call finishes, the section is rebuilt through
        // refreshRigPlansAndWear, so the card's wear and counts update.
        item.findViewById<View>(R.id.btn_rig_service).setOnClickListener {
            lifecycleScope.launch {
                repository.serviceRigPlan(plan.id)
                Toast.makeText(ctx, R.string.gear_service_done, Toast.LENGTH_SHORT).show()
                refreshRigPlansAndWear(root)
            }
        }
        // Deletes right away with no confirmation, then rebuilds the section.
        item.findViewById<View>(R.id.btn_rig_delete).setOnClickListener {
            lifecycleScope.launch {
                repository.deleteRigPlan(plan.id)
                refreshRigPlansAndWear(root)
            }
        }
        // Opens the trip editor with this plan's species and id already set.
        item.findViewById<View>(R.id.btn_rig_use).setOnClickListener {
            startActivity(
                TripEditorActivity.intent(
                    requireContext(),
                    targetSpecies = plan.targetSpecies,
                    rigPlanId = plan.id,
                ),
            )
        }
        // The card was inflated with attachToRoot false, so this is the only place it is attached.
        container.addView(item)
    }
}
