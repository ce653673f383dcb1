/*
 * Shows a gear tab with two parts: preset cards read from a bundled JSON asset, and a live list of
 * the user's saved gear items and rig plans, each with wear and cost figures. onViewCreated builds
 * the preset cards once, wires the add button, and calls refreshItems. refreshItems runs again
 * after every insert, service or delete, and on resume, and each run clears and rebuilds the list
 * container. All database work runs in lifecycleScope coroutines. Prices fall back to
 * GearMaintenanceEngine.defaultPriceForType when they are absent, unparseable, or not positive.
 */
package com.example.androidemptyproject.ui.gear

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.GearItemEntity
import com.example.androidemptyproject.data.tackle.GearMaintenanceEngine
import com.example.androidemptyproject.data.tackle.WearLevel
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch
import org.json.JSONObject

class GearConfigTabFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_gear_config_tab, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads the whole asset as text on the main thread. A missing asset or malformed JSON
        // throws here. getJSONArray and getString also throw on missing keys, so every preset
        // needs type, name and spec, while price and note are optional.
        val json = requireContext().assets.open("gear_presets.json")
            .bufferedReader(Charsets.UTF_8)
            .use { it.readText() }
        val root = JSONObject(json)
        val container = view.findViewById<LinearLayout>(R.id.preset_container)
        // Starts from an empty container so that only the preset cards built below appear.
        container.removeAllViews()
        val presets = root.getJSONArray("presets")

        for (i in 0 until presets.length()) {
            val item = presets.getJSONObject(i)
            val type = item.getString("type")
            // optDouble returns the fallback when "price" is absent or not a number. A preset
            // priced 0 is still saved as 0, and refreshItems later displays the type default for
            // it.
            val price = item.optDouble("price", GearMaintenanceEngine.defaultPriceForType(type))
            val card = layoutInflater.inflate(R.layout.item_hub_preset, container, false)
            card.findViewById<TextView>(R.id.title).text = "$type · ${item.getString("name")}"
            // "%.0f" rounds to a whole number, so 129.5 is shown as 130.
            card.findViewById<TextView>(R.id.period).text = "${item.getString("spec")} · ¥${"%.0f".format(price)}"
            card.findViewById<TextView>(R.id.detail).text = item.optString("note")
            // Each tap inserts a new row, because nothing checks for an existing item with the
            // same name. Tapping twice stores two items.
            card.findViewById<TextView>(R.id.btn_save).setOnClickListener {
                lifecycleScope.launch {
                    val dao = requireContext().journalRepository().gearItemDao()
                    dao.insert(
                        GearItemEntity(
                            type = type,
                            name = item.getString("name"),
                            spec = item.getString("spec"),
                            note = item.optString("note"),
                            unitPrice = price
                        )
                    )
                    Toast.makeText(requireContext(), R.string.gear_item_saved, Toast.LENGTH_SHORT).show()
                    // Reuses the view captured in onViewCreated, so the saved item shows up in the
                    // list below at once.
                    refreshItems(view)
                }
            }
            container.addView(card)
        }

        view.findViewById<MaterialButton>(R.id.btn_add_item).setOnClickListener {
            showAddItem()
        }
        // Fills the list on first display; onResume reloads it again afterwards.
        refreshItems(view)
    }

    override fun onResume() {
        super.onResume()
        // view is null before onCreateView and after the view is destroyed, so no refresh happens
        // then.
        view?.let { refreshItems(it) }
    }

    /**
     * Loads items and rig plans inside a coroutine, then clears the list and builds the summary
     * and the cards, so when two runs overlap only the last one's cards stay. Card buttons call
     * back into this method with the same root, so every change rebuilds the whole list.
     */
    fun refreshItems(root: View) {
        val container = root.findViewById<LinearLayout>(R.id.my_items_container)
        val summaryText = root.findViewById<TextView>(R.id.gear_wear_summary)
        lifecycleScope.launch {
            val ctx = requireContext()
            val repository = ctx.journalRepository()
            val items = repository.gearItemDao().getAll()
            val rigPlans = repository.getRigPlans()

            val overallHealth = GearMaintenanceEngine.overallGearHealthScore(items, rigPlans)
            // Uses the same price fallback as the cards. For example, items priced 300 and 0 give
            // 300 plus the default for the second item's type.
            val totalValue = items.sumOf { if (it.unitPrice > 0) it.unitPrice else GearMaintenanceEngine.defaultPriceForType(it.type) }
            // Counts entries at 75% wear or more, from both items and rig plans.
            val criticalCount = items.count { it.wearPct >= GearMaintenanceEngine.CRITICAL_WEAR_THRESHOLD } + rigPlans.count { it.wearPct >= GearMaintenanceEngine.CRITICAL_WEAR_THRESHOLD }
            // The floor of 1 prevents division by zero. A total value of 600 with no usage gives
            // 600 per trip; with 3 uses it gives 200.
            val totalUsage = items.sumOf { it.usageCount }.coerceAtLeast(1)
            // Rig plans are left out of both value and usage. With only rig plans saved, the
            // per-trip cost is 0.0.
            val aggregateCostPerTrip = if (items.isEmpty()) 0.0 else totalValue / totalUsage
            
            // Shows an empty-state message when both lists are empty. Otherwise it shows value,
            // health and per-trip cost, followed by either a warning with the count or a
            // good-status suffix.
            summaryText.text = if (items.isEmpty() && rigPlans.isEmpty()) {
                "装备健康度 100% · 添加装备或装配线组后，每次出钓自动累计损耗并测算单次摊销成本。"
            } else {
                "全仓估值 ¥${"%.0f".format(totalValue)} · 综合健康度 $overallHealth% · 综合摊销 ¥${"%.1f".format(aggregateCostPerTrip)}/次${
                    if (criticalCount > 0) " · \u26a0\ufe0f $criticalCount 项需换线/检修" else " · 状态良好"
                }"
            }

            container.removeAllViews()
            // Returns early, so the rig-plan header is never added when there is nothing to show.
            if (items.isEmpty() && rigPlans.isEmpty()) {
                container.addView(TextView(ctx).apply {
                    text = getString(R.string.gear_no_items)
                    setTextColor(ContextCompat.getColor(ctx, R.color.text_gray))
                    textSize = 13f
                })
                return@launch
            }

            // 传统装备卡片
            items.forEach { item ->
                val card = layoutInflater.inflate(R.layout.item_gear_wear_card, container, false)
                val itemPrice = if (item.unitPrice > 0) item.unitPrice else GearMaintenanceEngine.defaultPriceForType(item.type)
                // Computes the per-trip figure from the fallback price, so the card agrees with
                // the summary's valuation.
                val itemCostPerTrip = GearMaintenanceEngine.amortizedCostPerTrip(itemPrice, item.usageCount)
                val wearLevel = GearMaintenanceEngine.evaluateWearLevel(item.wearPct)
                
                card.findViewById<TextView>(R.id.title).text = "${item.type} · ${item.name}"
                card.findViewById<TextView>(R.id.body).text = listOf(item.spec, item.note)
                    .filter { it.isNotBlank() }
                    .joinToString(" · ")
                
                // With no uses yet, the card shows the full purchase price as the first-trip
                // estimate instead of itemCostPerTrip.
                card.findViewById<TextView>(R.id.amortized_line).text = if (item.usageCount > 0) {
                    "购入 ¥${"%.0f".format(itemPrice)} · 出战 ${item.usageCount} 次 · 单次摊销 ¥${"%.1f".format(itemCostPerTrip)}/次"
                } else {
                    "购入 ¥${"%.0f".format(itemPrice)} · 尚未出战（首趟预估 ¥${"%.0f".format(itemPrice)}/次）"
                }

                val pill = card.findViewById<TextView>(R.id.wear_pill)
                val bar = card.findViewById<ProgressBar>(R.id.wear_bar)
                val hint = card.findViewById<TextView>(R.id.wear_warning_hint)

                pill.text = "损耗 ${item.wearPct}%"
                // Only the bar is clamped. A wearPct of 120 shows "120%" on the pill while the bar
                // is full.
                bar.progress = item.wearPct.coerceIn(0, 100)
                hint.text = wearLevel.label

                // Each level sets the pill background and the pill, bar and hint colours. HEALTHY
                // keeps its hint text gray instead of using the status colour.
                when (wearLevel) {
                    WearLevel.CRITICAL -> {
                        pill.setBackgroundResource(R.drawable.bg_wear_badge_danger)
                        pill.setTextColor(ContextCompat.getColor(ctx, R.color.status_danger))
                        bar.progressTintList = ContextCompat.getColorStateList(ctx, R.color.status_danger)
                        hint.setTextColor(ContextCompat.getColor(ctx, R.color.status_danger))
                    }
                    WearLevel.ATTENTION -> {
                        pill.setBackgroundResource(R.drawable.bg_wear_badge_caution)
                        pill.setTextColor(ContextCompat.getColor(ctx, R.color.status_caution))
                        bar.progressTintList = ContextCompat.getColorStateList(ctx, R.color.status_caution)
                        hint.setTextColor(ContextCompat.getColor(ctx, R.color.status_caution))
                    }
                    WearLevel.HEALTHY -> {
                        pill.setBackgroundResource(R.drawable.bg_wear_badge_safe)
                        pill.setTextColor(ContextCompat.getColor(ctx, R.color.status_safe))
                        bar.progressTintList = ContextCompat.getColorStateList(ctx, R.color.status_safe)
                        hint.setTextColor(ContextCompat.getColor(ctx, R.color.text_gray))
                    }
                }

                // Services the item through the repository, confirms with a toast, then rebuilds
                // the list so the new wear values show.
                card.findViewById<View>(R.id.btn_service_reset).setOnClickListener {
                    lifecycleScope.launch {
                        repository.serviceGearItem(item.id)
                        Toast.makeText(ctx, R.string.gear_service_done, Toast.LENGTH_SHORT).show()
                        refreshItems(root)
                    }
                }
                card.findViewById<View>(R.id.btn_delete).setOnClickListener {
                    // Deletes immediately, with no confirmation, then rebuilds the list.
                    lifecycleScope.launch { repository.gearItemDao().delete(item.id); refreshItems(root) }
                }
                container.addView(card)
            }

            // 线盒方案卡片
            if (rigPlans.isNotEmpty()) {
                container.addView(TextView(ctx).apply {
                    text = "线盒同步方案与寿命追踪"
                    setTextColor(ContextCompat.getColor(ctx, R.color.text_dark))
                    textSize = 14f
                    setTypeface(null, android.graphics.Typeface.BOLD)
                    // These padding values are raw pixels, not dp.
                    setPadding(0, 18, 0, 8)
                })

                rigPlans.forEach { plan ->
                    val card = layoutInflater.inflate(R.layout.item_gear_wear_card, container, false)
                    val wearLevel = GearMaintenanceEngine.evaluateWearLevel(plan.wearPct)
                    // Only two sync states get their own text; any other value shows as
                    // local-only. A blank receipt id falls back to a fixed "synced" label.
                    val syncLabel = when (plan.syncState) {
                        "synced_mock" -> "云端回执 ${plan.syncReceiptId.ifBlank { "已同步" }}"
                        "syncing" -> "同步中…"
                        else -> "仅本地"
                    }

                    card.findViewById<TextView>(R.id.title).text = "线盒 · ${plan.title}"
                    card.findViewById<TextView>(R.id.body).text =
                        "主${plan.mainLineNo}# / 子${plan.subLineNo}# · ${plan.hookSpec} · $syncLabel"

                    // Rig cards use usage, break and catch totals in place of the cost line shown
                    // on item cards.
                    card.findViewById<TextView>(R.id.amortized_line).text =
                        "实战 ${plan.useCount} 次 · 切线 ${plan.breakCount} 次 · 累计 ${"%.1f".format(plan.totalCaughtKg)} kg"

                    val pill = card.findViewById<TextView>(R.id.wear_pill)
                    val bar = card.findViewById<ProgressBar>(R.id.wear_bar)
                    val hint = card.findViewById<TextView>(R.id.wear_warning_hint)

                    pill.text = "损耗 ${plan.wearPct}%"
                    bar.progress = plan.wearPct.coerceIn(0, 100)
                    hint.text = wearLevel.label

                    when (wearLevel) {
                        WearLevel.CRITICAL -> {
                            pill.setBackgroundResource(R.drawable.bg_wear_badge_danger)
                            pill.setTextColor(ContextCompat.getColor(ctx, R.color.status_danger))
                            bar.progressTintList = ContextCompat.getColorStateList(ctx, R.color.status_danger)
                            hint.setTextColor(ContextCompat.getColor(ctx, R.color.status_danger))
                        }
                        WearLevel.ATTENTION -> {
                            pill.setBackgroundResource(R.drawable.bg_wear_badge_caution)
                            pill.setTextColor(ContextCompat.getColor(ctx, R.color.status_caution))
                            bar.progressTintList = ContextCompat.getColorStateList(ctx, R.color.status_caution)
                            hint.setTextColor(ContextCompat.getColor(ctx, R.color.status_caution))
                        }
                        WearLevel.HEALTHY -> {
                            pill.setBackgroundResource(R.drawable.bg_wear_badge_safe)
                            pill.setTextColor(ContextCompat.getColor(ctx, R.color.status_safe))
                            bar.progressTintList = ContextCompat.getColorStateList(ctx, R.color.status_safe)
                            hint.setTextColor(ContextCompat.getColor(ctx, R.color.text_gray))
                        }
                    }

                    card.findViewById<View>(R.id.btn_service_reset).setOnClickListener {
                        lifecycleScope.launch {
                            // Rig plans are serviced and deleted through repository methods,
                            // whereas gear items use the DAO for deletion.
                            repository.serviceRigPlan(plan.id)
                            Toast.makeText(ctx, R.string.gear_service_done, Toast.LENGTH_SHORT).show()
                            refreshItems(root)
                        }
                    }
                    card.findViewById<View>(R.id.btn_delete).setOnClickListener {
                        lifecycleScope.launch { repository.deleteRigPlan(plan.id); refreshItems(root) }
                    }
                    container.addView(card)
                }
            }
        }
    }

    /**
     * Builds the add-item form in code and inserts an entity when the user confirms.
     */
    private fun showAddItem() {
        val ctx = requireContext()
        // Padding is given in raw pixels.
        val wrap = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 24, 48, 0) }
        val etType = createAddItemField(ctx, "类型（竿/线/漂/配件…）")
        val etName = createAddItemField(ctx, "名称")
        val etSpec = createAddItemField(ctx, "规格")
        // Restricts the keyboard to decimal numbers. Parsing still happens below, and any failure
        // falls back to the type default.
        val etPrice = createAddItemField(ctx, "购入价格 ¥（选填，用于摊销）").apply {
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        val etNote = createAddItemField(ctx, "备注").apply { minLines = 2 }
        listOf(etType, etName, etSpec, etPrice, etNote).forEach(wrap::addView)
        AlertDialog.Builder(ctx)
            .setTitle(R.string.gear_add_item)
            .setView(wrap)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                if (etName.text.isNullOrBlank()) {
                    Toast.makeText(ctx, R.string.gear_name_required, Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // A blank type is stored under a fixed fallback label, and that label also drives
                // the default price.
                val rawType = etType.text.toString().trim().ifEmpty { "其他" }
                // Empty text or text that does not parse gives the type default. "0" parses to 0.0
                // and is stored as 0, which the list then displays at the default price.
                val price = etPrice.text.toString().trim().toDoubleOrNull() 
                    ?: GearMaintenanceEngine.defaultPriceForType(rawType)
                lifecycleScope.launch {
                    val dao = requireContext().journalRepository().gearItemDao()
                    dao.insert(
                        GearItemEntity(
                            type = rawType,
                            name = etName.text.toString().trim(),
                            spec = etSpec.text.toString().trim(),
                            note = etNote.text.toString().trim(),
                            unitPrice = price
                        )
                    )
                    // The dialog can outlive the fragment's view, so refreshItems is called only
                    // while a view exists.
                    view?.let { refreshItems(it) }
                }
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    /**
     * Creates a plain EditText showing the given hint. The caller adds it to the dialog's layout.
     */
    private fun createAddItemField(ctx: Context, hintText: String): EditText =
        EditText(ctx).apply { hint = hintText }
}
