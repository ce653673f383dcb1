/*
 * Builds the home tab. On view creation it loads the encyclopedia, quiz and memo-tip repositories,
 * then wires up a two-panel cockpit (a tackle-strength lab and a rod-bend simulator), a daily
 * article and quiz, a memo tip picker, shortcut buttons and a gear wear strip. Chip and slider
 * listeners write into the fragment's selection fields and at once rerun TackleStrengthEngine or
 * RodMechanicsEngine, pushing the results into custom gauge, radar and curve views. onResume
 * refreshes the greeting, index card, rig plans, wear list and journal statistics, the slower
 * reads running in lifecycleScope coroutines. GearWearStripAdapter and WearEntry render the
 * horizontal wear list.
 */
package com.example.androidemptyproject.ui.main

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.BadgeCalculator
import com.example.androidemptyproject.data.JournalRepository
import com.example.androidemptyproject.data.JournalStats
import com.example.androidemptyproject.data.local.GearItemEntity
import com.example.androidemptyproject.data.local.TackleRigPlanEntity
import com.example.androidemptyproject.data.tackle.FishSpecies
import com.example.androidemptyproject.data.tackle.GearMaintenanceEngine
import com.example.androidemptyproject.data.tackle.MockTackleSyncRepository
import com.example.androidemptyproject.data.tackle.ObstacleLevel
import com.example.androidemptyproject.data.tackle.RodAction
import com.example.androidemptyproject.data.tackle.RodBendInput
import com.example.androidemptyproject.data.tackle.RodMechanicsEngine
import com.example.androidemptyproject.data.tackle.SeasonActivity
import com.example.androidemptyproject.data.tackle.TackleInput
import com.example.androidemptyproject.data.tackle.TackleRecommendation
import com.example.androidemptyproject.data.tackle.TackleStrengthEngine
import com.example.androidemptyproject.data.tackle.WarningLevel
import com.example.androidemptyproject.data.tackle.WearLevel
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.encyclopedia.MemoTipRepository
import com.example.androidemptyproject.encyclopedia.QuizRepository
import com.example.androidemptyproject.ui.gear.CatchAlbumActivity
import com.example.androidemptyproject.ui.gear.GearLedgerActivity
import com.example.androidemptyproject.ui.gear.LineMatchWizardActivity
import com.example.androidemptyproject.ui.journal.QuizActivity
import com.example.androidemptyproject.ui.journal.StatsActivity
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.ui.recipe.BaitRecipeListActivity
import com.example.androidemptyproject.ui.widget.RodBendCurveView
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.widget.TackleRadarView
import com.example.androidemptyproject.ui.widget.TackleStrengthGaugeView
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.ui.wiki.WikiArticlesActivity
import com.example.androidemptyproject.ui.wiki.WikiHubActivity
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.TripUiFormat
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.slider.Slider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class HomeFragment : Fragment(R.layout.fragment_home) {

    /**
     * The latest engine result. The final call in setupTackleLab first assigns it, so it is set
     * before any step button can read it; the save flow also depends on that order.
     */
    private lateinit var currentRecommendation: TackleRecommendation
    /**
     * Holds MODE_GAUGE or MODE_ROD. setupCockpitSwitcher reads it to decide which panel is visible
     * and which button gets the gold pill.
     */
    private var cockpitMode = MODE_GAUGE
    /**
     * These three fields are the rod simulator's inputs. The defaults drive the first simulation
     * until a chip or slider changes them.
     */
    private var simRodAction = RodAction.BALANCED_28
    private var simFishWeightKg = 2.5
    private var simLiftAngleDeg = 58.0

    /**
     * Assigned in setupWearStrip during onViewCreated. onViewCreated runs before onResume, so the
     * adapter exists before refreshRigPlansAndWear can run.
     */
    private lateinit var wearAdapter: GearWearStripAdapter
    private val mockSyncRepo = MockTackleSyncRepository()

    // Tackle calculator interactive states
    private var selectedSpecies = FishSpecies.CRUCIAN
    /**
     * This starting weight is used for the first calculation until the weight slider reports a
     * change.
     */
    private var selectedWeightKg = 2.0
    private var selectedObstacle = ObstacleLevel.OPEN
    private var selectedRod = RodAction.BALANCED_28
    private var selectedSeason = SeasonActivity.SUMMER_AUTUMN
    /**
     * A null override means the engine's own line number is used. A non-null value is passed
     * through TackleInput, and the engine reports it back through isCustomOverride.
     */
    private var customMainLineNo: Double? = null
    private var customSubLineNo: Double? = null

    /**
     * The order matters here. The three repositories must load before articleForToday,
     * questionForToday and setupMemo read them. setupTackleLab must run before any click reads
     * currentRecommendation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabVisuals.bindBackground(view, R.drawable.bg_tab_home)
        val appContext = requireContext()
        EncyclopediaRepository.load(appContext)
        QuizRepository.load(appContext)
        MemoTipRepository.load(appContext)

        updateGreeting(view)
        setupCockpitSwitcher(view)
        setupTackleLab(view)
        setupRodBendSimulator(view)
        setupWearStrip(view)

    val featured = EncyclopediaRepository.articleForToday()
        view.findViewById<TextView>(R.id.today_title).text = featured.title
        view.findViewById<TextView>(R.id.today_summary).text = featured.summary
        // When coverBitmap returns null, the image view keeps whatever the layout gave it.
        EncyclopediaRepository.coverBitmap(appContext, featured.cover)?.let { bitmap ->
            view.findViewById<ImageView>(R.id.today_cover).setImageBitmap(bitmap)
        }
        view.findViewById<TextView>(R.id.btn_read).setOnClickListener {
            startActivity(ArticleDetailActivity.intent(appContext, featured.id))
        }

        val quiz = QuizRepository.questionForToday()
        view.findViewById<TextView>(R.id.quiz_preview).text = quiz.prompt
        view.findViewById<View>(R.id.btn_quiz).setOnClickListener {
            startActivity(Intent(appContext, QuizActivity::class.java))
        }

        setupMemo(view)
        bindIndexCard(view)
        view.findViewById<View>(R.id.btn_open_gear_ledger).setOnClickListener {
            // The second argument selects a start position in the gear ledger. The index card
            // passes 2 for the same activity.
            startActivity(GearLedgerActivity.intent(appContext, 0))
        }
        view.findViewById<View>(R.id.btn_line_wizard).setOnClickListener {
            startActivity(LineMatchWizardActivity.intent(appContext))
        }
        view.findViewById<View>(R.id.btn_catch_album).setOnClickListener {
            startActivity(CatchAlbumActivity.intent(appContext))
        }
        view.findViewById<View>(R.id.btn_recipe_cabinet).setOnClickListener {
            startActivity(BaitRecipeListActivity.intent(appContext))
        }
        view.findViewById<View>(R.id.shortcut_log).setOnClickListener {
            startActivity(TripEditorActivity.intent(appContext))
        }
        view.findViewById<View>(R.id.shortcut_wiki).setOnClickListener {
            startActivity(WikiHubActivity.intent(appContext))
        }
        // If the host is not a MainActivity, the as? cast yields null and the click does nothing.
        view.findViewById<View>(R.id.shortcut_spot).setOnClickListener {
            (activity as? MainActivity)?.switchToTab(R.id.tab_discover)
        }
        view.findViewById<View>(R.id.shortcut_stats).setOnClickListener {
            startActivity(Intent(appContext, StatsActivity::class.java))
        }
        view.findViewById<View>(R.id.card_bento_catch).setOnClickListener {
            startActivity(Intent(appContext, StatsActivity::class.java))
        }
    }

    /**
     * This refreshes data that other screens may have changed while the fragment was paused.
     * refreshStats checks the view itself, so it sits outside the let block.
     */
    override fun onResume() {
        super.onResume()
        view?.let {
            updateGreeting(it)
            bindIndexCard(it)
            refreshRigPlansAndWear(it)
        }
        refreshStats()
    }

    private fun updateGreeting(root: View) {
        val now = Calendar.getInstance()
        val hour = now.get(Calendar.HOUR_OF_DAY)
        // Picks a greeting by hour band. For example, hour 5 falls in the first band, 13 in the
        // noon band, 14 in the afternoon band, and 18 through 23 fall through to the evening text.
        val greet = when (hour) {
            in 0..5 -> "凌晨好"
            in 6..11 -> "上午好"
            in 12..13 -> "中午好"
            in 14..17 -> "下午好"
            else -> "晚上好"
        }
        // This uses the China locale so the weekday name follows the Chinese month/day pattern
        // regardless of the device language.
        val dateText = SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(Date())
        root.findViewById<TextView>(R.id.greeting).text =
            "$dateText · $greet，${JournalPrefs.getNickname()}"
    }


    // ── Interactive cockpit builders & updates ──

    companion object {
        private const val MODE_GAUGE = 0
        private const val MODE_ROD = 1
    }

    private fun setupCockpitSwitcher(root: View) {
        val gaugeBtn = root.findViewById<TextView>(R.id.btn_mode_gauge)
        val rodBtn = root.findViewById<TextView>(R.id.btn_mode_rod)
        val panelGauge = root.findViewById<View>(R.id.panel_mode_gauge)
        val panelRod = root.findViewById<View>(R.id.panel_mode_rod)

        // Every call sets both panels and both buttons, so the result depends only on cockpitMode
        // and not on the previous styling.
        fun updateState() {
            val isGauge = (cockpitMode == MODE_GAUGE)
            panelGauge.visibility = if (isGauge) View.VISIBLE else View.GONE
            panelRod.visibility = if (isGauge) View.GONE else View.VISIBLE

            if (isGauge) {
                gaugeBtn.setBackgroundResource(R.drawable.bg_cockpit_gold_pill)
                gaugeBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.cockpit_gold))
                gaugeBtn.setTypeface(null, Typeface.BOLD)

                rodBtn.background = null
                rodBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.cockpit_text_secondary))
                rodBtn.setTypeface(null, Typeface.NORMAL)
            } else {
                rodBtn.setBackgroundResource(R.drawable.bg_cockpit_gold_pill)
                rodBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.cockpit_gold))
                rodBtn.setTypeface(null, Typeface.BOLD)

                gaugeBtn.background = null
                gaugeBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.cockpit_text_secondary))
                gaugeBtn.setTypeface(null, Typeface.NORMAL)
            }
        }

        gaugeBtn.setOnClickListener {
            cockpitMode = MODE_GAUGE
            updateState()
        }
        rodBtn.setOnClickListener {
            cockpitMode = MODE_ROD
            updateState()
            // Only the rod button reruns its engine. This redraws the curve with the current sim
            // fields as the panel appears; the gauge panel is kept current by recalculateTackle.
            recalculateRodSim(root)
        }
        updateState()
    }

    /**
     * Builds one checkable chip. Each color state list lists the checked state first and an empty
     * state last as the fallback, since Android takes the first matching state, so reversing the
     * order would apply the fallback color to checked chips too.
     */
    private fun buildCockpitChip(text: String, isSelected: Boolean, onClick: () -> Unit): Chip {
        return Chip(requireContext()).apply {
            id = View.generateViewId()
            this.text = text
            textSize = 11.5f
            isCheckable = true
            this.isChecked = isSelected
            isCheckedIconVisible = false
            chipBackgroundColor = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(
                    ContextCompat.getColor(requireContext(), R.color.cockpit_gold_soft),
                    ContextCompat.getColor(requireContext(), R.color.cockpit_surface)
                )
            )
            setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                    intArrayOf(
                        ContextCompat.getColor(requireContext(), R.color.cockpit_gold),
                        ContextCompat.getColor(requireContext(), R.color.cockpit_text_secondary)
                    )
                )
            )
            chipStrokeColor = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(
                    ContextCompat.getColor(requireContext(), R.color.cockpit_border_gold_strong),
                    ContextCompat.getColor(requireContext(), R.color.cockpit_track)
                )
            )
            // Converts 0.9 dp to pixels, for example 2.7 px at density 3.0.
            chipStrokeWidth = 0.9f * resources.displayMetrics.density
            setOnClickListener { onClick() }
        }
    }

    private fun setupTackleLab(root: View) {
        val chipSpecies = root.findViewById<ChipGroup>(R.id.chip_tackle_species)
        val chipObstacle = root.findViewById<ChipGroup>(R.id.chip_tackle_obstacle)
        val chipRod = root.findViewById<ChipGroup>(R.id.chip_tackle_rod)
        val chipSeason = root.findViewById<ChipGroup>(R.id.chip_tackle_season)
        val sliderWeight = root.findViewById<Slider>(R.id.slider_tackle_weight)
        val tvWeightVal = root.findViewById<TextView>(R.id.tv_tackle_weight_value)

        // Generic over each enum so all four groups share one builder. The selected chip is found
        // by equality with the current field value.
        fun <T> buildChips(group: ChipGroup, options: Array<T>, labelOf: (T) -> String, selected: T, onSelectedChange: (T) -> Unit) {
            group.removeAllViews()
            options.forEach { option ->
                val chip = buildCockpitChip(labelOf(option), option == selected) {
                    // Any scenario change also clears both manual line overrides, so the engine's
                    // fresh recommendation is shown rather than numbers stepped from the old
                    // scenario.
                    onSelectedChange(option)
                    customMainLineNo = null
                    customSubLineNo = null
                    recalculateTackle(root)
                }
                group.addView(chip)
            }
        }

        buildChips(chipSpecies, FishSpecies.entries.toTypedArray(), { it.label }, selectedSpecies) { selectedSpecies = it }
        buildChips(chipObstacle, ObstacleLevel.entries.toTypedArray(), { it.label }, selectedObstacle) { selectedObstacle = it }
        buildChips(chipRod, RodAction.entries.toTypedArray(), { it.label }, selectedRod) { selectedRod = it }
        buildChips(chipSeason, SeasonActivity.entries.toTypedArray(), { it.label }, selectedSeason) { selectedSeason = it }

        sliderWeight.addOnChangeListener { _, value, _ ->
            selectedWeightKg = value.toDouble()
            // Shows one decimal, for example 3.0 becomes "3.0 kg". Moving the slider also drops
            // the overrides, the same as a chip change.
            tvWeightVal.text = String.format("%.1f", selectedWeightKg) + " kg"
            customMainLineNo = null
            customSubLineNo = null
            recalculateTackle(root)
        }

        root.findViewById<View>(R.id.btn_main_minus).setOnClickListener {
            // Steps from the override if there is one, otherwise from the current recommendation.
            // The first press therefore starts at the engine's value, and later presses build on
            // the stored override.
            val base = customMainLineNo ?: currentRecommendation.mainLineNo
            customMainLineNo = TackleStrengthEngine.stepLineNo(base, -1)
            recalculateTackle(root)
        }
        root.findViewById<View>(R.id.btn_main_plus).setOnClickListener {
            val base = customMainLineNo ?: currentRecommendation.mainLineNo
            customMainLineNo = TackleStrengthEngine.stepLineNo(base, 1)
            recalculateTackle(root)
        }
        root.findViewById<View>(R.id.btn_sub_minus).setOnClickListener {
            val base = customSubLineNo ?: currentRecommendation.subLineNo
            customSubLineNo = TackleStrengthEngine.stepLineNo(base, -1)
            recalculateTackle(root)
        }
        root.findViewById<View>(R.id.btn_sub_plus).setOnClickListener {
            val base = customSubLineNo ?: currentRecommendation.subLineNo
            customSubLineNo = TackleStrengthEngine.stepLineNo(base, 1)
            recalculateTackle(root)
        }
        // Clearing both overrides makes the next calculation report no custom override, and
        // recalculateTackle then hides this button again.
        root.findViewById<View>(R.id.btn_tackle_reset).setOnClickListener {
            customMainLineNo = null
            customSubLineNo = null
            recalculateTackle(root)
        }
        root.findViewById<MaterialButton>(R.id.btn_save_rig_plan).setOnClickListener {
            saveCurrentRigPlan(root)
        }
        // The first calculation initializes currentRecommendation and fills the gauge before the
        // user touches anything.
        recalculateTackle(root)
    }

    private fun setupRodBendSimulator(root: View) {
        val chipAction = root.findViewById<ChipGroup>(R.id.chip_rod_sim_action)
        val sliderFish = root.findViewById<Slider>(R.id.slider_rod_fish_weight)
        val sliderAngle = root.findViewById<Slider>(R.id.slider_rod_lift_angle)
        val tvFishVal = root.findViewById<TextView>(R.id.tv_rod_fish_weight_value)
        val tvAngleVal = root.findViewById<TextView>(R.id.tv_rod_lift_angle_value)

        // Clearing the group first keeps a second call from adding duplicate chips.
        chipAction.removeAllViews()
        RodAction.entries.forEach { action ->
            val chip = buildCockpitChip(action.label, action == simRodAction) {
                simRodAction = action
                recalculateRodSim(root)
            }
            chipAction.addView(chip)
        }

        sliderFish.addOnChangeListener { _, value, _ ->
            simFishWeightKg = value.toDouble()
            tvFishVal.text = String.format("%.1f", simFishWeightKg) + " kg"
            recalculateRodSim(root)
        }

        sliderAngle.addOnChangeListener { _, value, _ ->
            simLiftAngleDeg = value.toDouble()
            // The angle is truncated to an int for display only, for example 58.7 shows as "58°",
            // while the unrounded value is kept for the simulation.
            tvAngleVal.text = "${value.toInt()}°"
            recalculateRodSim(root)
        }
        recalculateRodSim(root)
    }

    /**
     * This is a stateless recompute: it builds the input from the three sim fields and hands the
     * engine result straight to the curve view.
     */
    private fun recalculateRodSim(root: View) {
        val input = RodBendInput(
            rodAction = simRodAction,
            fishWeightKg = simFishWeightKg,
            liftAngleDeg = simLiftAngleDeg
        )
        val result = RodMechanicsEngine.simulate(input)
        root.findViewById<RodBendCurveView>(R.id.rod_bend_view).bind(result)
    }

    /**
     * Recomputes from the current selections and overrides, stores the result, then refreshes the
     * gauge, the radar (current against required, from the same input and result), the line and
     * hook texts, the reset button and the warning.
     */
    private fun recalculateTackle(root: View) {
        val input = TackleInput(
            species = selectedSpecies,
            targetWeightKg = selectedWeightKg,
            obstacle = selectedObstacle,
            rodAction = selectedRod,
            seasonActivity = selectedSeason,
            customMainLineNo = customMainLineNo,
            customSubLineNo = customSubLineNo
        )
        val rec = TackleStrengthEngine.calculate(input)
        currentRecommendation = rec

        root.findViewById<TackleStrengthGaugeView>(R.id.tackle_gauge_view).bind(rec)
        val (radarCurrent, radarRequired) = RodMechanicsEngine.computeTackleRadar(input, rec)
        root.findViewById<TackleRadarView>(R.id.home_tackle_radar).setData(radarCurrent, radarRequired)
        root.findViewById<TextView>(R.id.tv_rec_main_line).text = "${rec.mainLineNo}#"
        root.findViewById<TextView>(R.id.tv_rec_sub_line).text = "${rec.subLineNo}#"
        root.findViewById<TextView>(R.id.tv_rec_hook).text = "推荐钩型：${rec.hookSpec}"
        root.findViewById<TextView>(R.id.tv_rec_float).text = "浮漂吃铅：${rec.floatLeadRangeG}"

        root.findViewById<View>(R.id.btn_tackle_reset).visibility =
            if (rec.isCustomOverride) View.VISIBLE else View.GONE

        val tvWarning = root.findViewById<TextView>(R.id.tv_tackle_warning)
        tvWarning.text = "${rec.warningLevel.label} · ${rec.warningMessage}"

        // Because the when is used as an expression over WarningLevel, adding an enum value
        // without a branch here stops compilation.
        val colorRes = when (rec.warningLevel) {
            WarningLevel.SAFE -> R.color.status_safe
            WarningLevel.CAUTION -> R.color.cockpit_amber
            WarningLevel.DANGER -> R.color.status_danger
        }
        tvWarning.setTextColor(ContextCompat.getColor(requireContext(), colorRes))
    }

    private fun saveCurrentRigPlan(root: View) {
        // Captured before launching, so if a later recalculation replaces currentRecommendation
        // while the coroutine runs, the save still uses the plan shown at tap time.
        val targetRec = currentRecommendation
        val appContext = requireContext()
        val statusLabel = root.findViewById<TextView>(R.id.tv_rig_sync_status)
        val btn = root.findViewById<MaterialButton>(R.id.btn_save_rig_plan)

        // The button is disabled and the status line is shown synchronously, before saveAndSyncRigPlan
        // starts in lifecycleScope.
        btn.isEnabled = false
        statusLabel.visibility = View.VISIBLE
        statusLabel.setTextColor(ContextCompat.getColor(appContext, R.color.cockpit_gold))
        statusLabel.text = "已本地保存，正在模拟同步线盒方案…"

        lifecycleScope.launch {
            saveAndSyncRigPlan(appContext, targetRec, root, statusLabel, btn)
        }
    }

    /**
     * 保存方案到本地并触发模拟同步。
     *
     * Saves the chosen rig as a plan row marked "local_only" and records a matching gear item. It then
     * refreshes the home lists and awaits a sync call. That call's success callback writes the receipt
     * back to the same plan. The labels, the button and the toast are updated only if the fragment is
     * still attached when the sync returns, so saveBtn is re-enabled only on that path.
     */
    private suspend fun saveAndSyncRigPlan(
        ctx: Context,
        rec: TackleRecommendation,
        root: View,
        syncLabel: TextView,
        saveBtn: MaterialButton,
    ) {
        val repo = ctx.journalRepository()
        // The title joins the species, the weight formatted to one decimal and the obstacle. For
        // example, a weight of 3 becomes "3.0kg".
        val planEntity = TackleRigPlanEntity(
            title = "${selectedSpecies.label} · ${"%.1f".format(selectedWeightKg)}kg · " +
                selectedObstacle.label,
            targetSpecies = selectedSpecies.label,
            targetWeightKg = selectedWeightKg,
            obstacleLevel = selectedObstacle.label,
            rodAction = selectedRod.label,
            seasonActivity = selectedSeason.label,
            mainLineNo = rec.mainLineNo,
            subLineNo = rec.subLineNo,
            hookSpec = rec.hookSpec,
            floatLeadRangeG = rec.floatLeadRangeG,
            safetyMarginPct = rec.safetyMarginPct,
            cutProtectionRatio = rec.cutProtectionRatio,
            warningLevel = rec.warningLevel.code,
            warningNote = rec.warningMessage,
            syncState = "local_only",
        )
        // The returned id keys both the sync call and its callback, so the row must be inserted
        // before syncing starts.
        val planId = repo.saveRigPlan(planEntity)

        // Also logs the plan as a gear item, priced at the default for its type.
        repo.saveGearItem(
            GearItemEntity(
                type = "配线方案",
                name = planEntity.title,
                spec = "主${rec.mainLineNo}# / 子${rec.subLineNo}# · ${rec.hookSpec}",
                note = "吃铅 ${rec.floatLeadRangeG} · 安全裕度 ${rec.safetyMarginPct}% · " +
                    "切线比 ${"%.2f".format(rec.cutProtectionRatio)}",
                unitPrice = GearMaintenanceEngine.defaultPriceForType("配线方案"),
            ),
        )

        // The first refresh shows the new local plan before the sync call suspends.
        refreshRigPlansAndWear(root)

        // rigSyncUpdate binds repo and planId, so the callback needs only a sync state and a
        // receipt id.
        val receipt = mockSyncRepo.simulateSync(
            planId = planId,
            onStateChanged = rigSyncUpdate(repo, planId),
        )
        // The fragment may have detached while this function was suspended. In that case the view
        // and toast updates are skipped.
        if (isAdded) {
            syncLabel.setTextColor(ContextCompat.getColor(ctx, R.color.status_safe))
            syncLabel.text = "已本地保存 · 模拟云端已同步（回执 ${receipt.receiptId}）"
            saveBtn.isEnabled = true
            // The second refresh picks up any state the sync callback wrote.
            refreshRigPlansAndWear(root)
            Toast.makeText(
                ctx,
                "方案已装配并同步：${receipt.receiptId}",
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    /** Builds a callback that stores a sync state and receipt id against one fixed plan id. */
    private fun rigSyncUpdate(
        repository: JournalRepository,
        planId: Long,
    ): suspend (String, String) -> Unit = { syncState, receiptId ->
        repository.updateRigSyncState(planId, syncState, receiptId)
    }

    // ── Wear strip & rig plans ──

    private fun setupWearStrip(root: View) {
        val rv = root.findViewById<RecyclerView>(R.id.recycler_wear_strip)
        // Horizontal, non-reversed layout, so wear entries scroll sideways in list order.
        rv.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // Each service tap starts its own coroutine in the fragment's lifecycleScope and passes
        // the tapped entry plus the root view to serviceWearEntry.
        wearAdapter = GearWearStripAdapter { entry ->
            lifecycleScope.launch {
                serviceWearEntry(entry, root)
            }
        }
        rv.adapter = wearAdapter
    }

    /**
     * 确认保养：区分配线方案与单件装备。
     *
     * Marks one wear entry as serviced. isRigPlan decides whether entry.id goes to the rig-plan or the
     * gear-item service method. The function then shows a confirmation toast and refreshes the home
     * lists.
     */
    private suspend fun serviceWearEntry(
        entry: WearEntry,
        root: View,
    ) {
        val repo = requireContext().journalRepository()
        if (entry.isRigPlan) {
            repo.serviceRigPlan(entry.id)
        } else {
            repo.serviceGearItem(entry.id)
        }
        Toast.makeText(
            requireContext(),
            R.string.gear_service_done,
            Toast.LENGTH_SHORT,
        ).show()
        // The refresh runs after the service write so the lists show the updated entry.
        refreshRigPlansAndWear(root)
    }

    private fun refreshRigPlansAndWear(root: View) {
        // The views are looked up before the launch and handed to loadRigPlansAndWear as
        // parameters.
        val rigPlansContainer = root.findViewById<LinearLayout>(R.id.rig_plans_container)
        val rigPlansEmpty = root.findViewById<TextView>(R.id.tv_rig_plans_empty)
        val wearEmpty = root.findViewById<TextView>(R.id.tv_wear_strip_empty)
        val rvWear = root.findViewById<RecyclerView>(R.id.recycler_wear_strip)
        val cockpitHealth = root.findViewById<TextView>(R.id.tv_cockpit_health)

        lifecycleScope.launch {
            loadRigPlansAndWear(
                healthBadge = cockpitHealth,
                wearEmpty = wearEmpty,
                wearRecycler = rvWear,
                container = rigPlansContainer,
                emptyPlans = rigPlansEmpty,
                root = root
            )
        }
    }

    /**
     * Reads rig plans and gear items from the journal repository once, then fills three parts of the
     * Home screen: a gear-health badge, a combined wear list and up to five rig-plan cards. Gear items
     * and plans each become WearEntry rows, which are sorted by wear and handed to wearAdapter; the
     * plan cards are inflated into the given container. The service and delete buttons on each card
     * call the same repository in lifecycleScope and then call refreshRigPlansAndWear with root. The
     * function suspends and calls requireContext, so it must run in a coroutine while the fragment is
     * attached.
     */
    private suspend fun loadRigPlansAndWear(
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
                    WearEntry(
                        id = gear.id,
                        isRigPlan = false,
                        title = "${gear.type} · ${gear.name}",
                        wearPct = gear.wearPct,
                        amortizedText = if (gear.usageCount > 0) {
                            "已战${gear.usageCount}次 · 摊销 ¥${"%.1f".format(yuanPerTrip)}/次"
                        } else {
                            "待出战 · 估值 ¥${"%.0f".format(unitPrice)}"
                        },
                    ),
                )
            }
            // No price is read from a plan, so every plan uses the default price for the "配线方案" type.
            // isRigPlan = true tells these rows apart from gear rows, whose ids may overlap.
            plans.forEach { plan ->
                val unitPrice = GearMaintenanceEngine.defaultPriceForType("配线方案")
                val yuanPerTrip = GearMaintenanceEngine.amortizedCostPerTrip(unitPrice, plan.useCount)
                add(
                    WearEntry(
                        id = plan.id,
                        isRigPlan = true,
                        title = "线组 · ${plan.targetSpecies} ${plan.mainLineNo}#/${plan.subLineNo}#",
                        wearPct = plan.wearPct,
                        amortizedText = if (plan.useCount > 0) {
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
                        presetSpecies = plan.targetSpecies,
                        rigPlanId = plan.id,
                    ),
                )
            }
            // The card was inflated with attachToRoot false, so this is the only place it is attached.
            container.addView(item)
        }
    }

    // ── Index Card Widget ──

    private fun bindIndexCard(root: View) {
        val score = root.findViewById<TextView>(R.id.tv_home_index_score)
        val hint = root.findViewById<TextView>(R.id.tv_home_index_hint)
        val cached = JournalPrefs.getLastGearIndexScore()
        // A stored score of zero or below counts as no score and shows a dash with the empty hint.
        if (cached > 0) {
            score.text = cached.toString()
            hint.text = getString(R.string.home_index_hint_value, cached)
        } else {
            score.text = "—"
            hint.text = getString(R.string.home_index_hint_empty)
        }
        root.findViewById<View>(R.id.card_home_index).setOnClickListener {
            startActivity(GearLedgerActivity.intent(requireContext(), 2))
        }
    }

    // ── General Baseline Stats ──

    private fun refreshStats() {
        // Returns early when there is no view. The coroutine keeps this root reference and writes
        // into it after the repository reads finish.
        val root = view ?: return
        lifecycleScope.launch {
            val appContext = requireContext()
            val repo = appContext.journalRepository()
            val summary = repo.summary()
            val trips = repo.getTrips(endedOnly = true)
            val catches = repo.allCatches()

            root.findViewById<TextView>(R.id.tv_cockpit_trips).text = "出钓 ${summary.tripCount} 场"
            root.findViewById<TextView>(R.id.stat_trips).text = "${summary.tripCount}场"
            root.findViewById<TextView>(R.id.stat_fish).text = "${summary.totalFish}尾"
            root.findViewById<TextView>(R.id.stat_weight).text = "${String.format("%.1f", summary.totalWeightKg)} kg"

            val baitRecipes = repo.getBaitRecipes()
            val baitStats = JournalStats.baitHitStats(baitRecipes, trips, catches)
            val hitValue = root.findViewById<TextView>(R.id.tv_home_bait_hit_value)
            val hitSub = root.findViewById<TextView>(R.id.tv_home_bait_hit_sub)
            // The first entry of baitHitStats is the headline. When it is null (no stats), a dash
            // and a hint are shown instead.
            val topBait = baitStats.firstOrNull()
            if (topBait != null) {
                hitValue.text = "${topBait.hitRatePct}%"
                hitSub.text =
                    "主力窝料「${topBait.name}」${topBait.hitCount}/${topBait.tripCount} 趟上鱼"
            } else {
                hitValue.text = "—"
                hitSub.text = "去配方柜建条目并在手账关联后统计"
            }

            val readRecords = repo.readProgressDao().getAll()
            val badges = BadgeCalculator.compute(
                trips,
                catches,
                repo.spotCount(),
                readRecords
            )
            // The bonus suffix is added only when a badge with id "reader" exists and is unlocked.
            // A missing badge counts as locked.
            val readerUnlocked = badges.firstOrNull { it.id == "reader" }?.unlocked == true
            root.findViewById<TextView>(R.id.streak).text =
                getString(R.string.home_read_streak, readRecords.size) +
                    if (readerUnlocked) getString(R.string.home_read_streak_bonus) else ""

            val recentCard = root.findViewById<View>(R.id.card_recent_trip)
            // Picks the trip with the largest dateMillis; with ties, maxByOrNull keeps the first
            // one. With no completed trips the card is hidden.
            val recentTrip = trips.maxByOrNull { it.dateMillis }
            if (recentTrip != null) {
                recentCard.visibility = View.VISIBLE
                root.findViewById<TextView>(R.id.tv_recent_trip_spot).text =
                    recentTrip.spotNameSnapshot.ifBlank {
                        getString(R.string.home_recent_trip_no_spot)
                    }
                root.findViewById<TextView>(R.id.tv_recent_trip_meta).text =
                    getString(
                        R.string.home_recent_trip_meta,
                        TripUiFormat.formatDate(recentTrip.dateMillis),
                        recentTrip.durationMinutes
                    )
                root.findViewById<View>(R.id.btn_recent_trip).setOnClickListener {
                    startActivity(TripEditorActivity.intent(requireContext(), recentTrip.id))
                }
            } else {
                recentCard.visibility = View.GONE
            }
        }
    }

    // ── Today's Funnel Recommendations ──

    private fun setupMemo(root: View) {
        val appContext = requireContext()
        val memoSeasonCk = root.findViewById<ChipGroup>(R.id.chip_memo_season)
        val memoTimeCk = root.findViewById<ChipGroup>(R.id.chip_memo_time)
        val memoWaterCk = root.findViewById<ChipGroup>(R.id.chip_memo_water)
        val memoTip = root.findViewById<TextView>(R.id.memo_tip)
        val memoWikiBtn = root.findViewById<MaterialButton>(R.id.btn_memo_wiki)

        // These locals are captured by the chip callbacks and by apply, so each pick updates the
        // shared value before apply reads it.
        var season = JournalPrefs.getMemoSeason()
        var time = JournalPrefs.getMemoTime()
        var water = JournalPrefs.getMemoWater()
        // This placeholder holds only until the apply call after the chip groups are built, which
        // replaces it with the resolved category.
        var lastCategory = "rumen"

        fun buildChips(
            group: ChipGroup,
            options: List<MemoTipRepository.MemoOption>,
            selected: String,
            onPick: (String) -> Unit,
        ) {
            group.removeAllViews()
            options.forEach { option ->
                val chip = Chip(appContext).apply {
                    text = option.name
                    isCheckable = true
                    // The checked state is set before the listener is attached, so building the
                    // chips does not trigger onPick. Unchecking is ignored; only a chip becoming
                    // checked reports its id.
                    isChecked = option.id == selected
                    setOnCheckedChangeListener { _, checked ->
                        if (checked) onPick(option.id)
                    }
                }
                group.addView(chip)
            }
        }

        // Saves all three choices on every pick, even if only one changed, then resolves the tip
        // and remembers its category for the wiki button.
        fun apply() {
            JournalPrefs.setMemoSeason(season)
            JournalPrefs.setMemoTime(time)
            JournalPrefs.setMemoWater(water)
            val result = MemoTipRepository.resolve(season, time, water)
            memoTip.text = result.message
            lastCategory = result.categoryId
        }

        buildChips(memoSeasonCk, MemoTipRepository.seasons, season) { season = it; apply() }
        buildChips(memoTimeCk, MemoTipRepository.times, time) { time = it; apply() }
        buildChips(memoWaterCk, MemoTipRepository.waters, water) { water = it; apply() }
        apply()

        memoWikiBtn.setOnClickListener {
            // If no encyclopedia category has the remembered id, the click returns without opening
            // anything.
            val category = EncyclopediaRepository.categories.firstOrNull { it.id == lastCategory }
                ?: return@setOnClickListener
            startActivity(WikiArticlesActivity.intent(appContext, category.id, category.name, false))
        }
    }

    // ── Dashboard Recycler Adapters ──

    class GearWearStripAdapter(
        private val onServiceClick: (WearEntry) -> Unit
    ) : RecyclerView.Adapter<GearWearStripAdapter.VH>() {
        private var items: List<WearEntry> = emptyList()

        /**
         * Replaces the whole list and redraws every row; there is no per-item diffing.
         */
        fun submit(list: List<WearEntry>) {
            items = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_gear_wear_strip, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            val ctx = holder.itemView.context
            val status = GearMaintenanceEngine.evaluateWearLevel(item.wearPct)

            holder.title.text = item.title
            holder.amortized.text = item.amortizedText
            // Only the bar is clamped to 0..100; the badge shows the raw value. For example, 130
            // gives a full bar and a "130%" badge.
            holder.progress.progress = item.wearPct.coerceIn(0, 100)
            holder.badge.text = "${item.wearPct}%"
            holder.statusText.text = status.label

            // Each branch sets all four colors and backgrounds because holders are recycled; a
            // branch that skipped one would keep the styling of the row bound before it.
            when (status) {
                WearLevel.CRITICAL -> {
                    holder.badge.setBackgroundResource(R.drawable.bg_wear_badge_danger)
                    holder.badge.setTextColor(ContextCompat.getColor(ctx, R.color.status_danger))
                    holder.progress.progressTintList = ContextCompat.getColorStateList(ctx, R.color.status_danger)
                    holder.statusText.setTextColor(ContextCompat.getColor(ctx, R.color.status_danger))
                }
                WearLevel.ATTENTION -> {
                    holder.badge.setBackgroundResource(R.drawable.bg_wear_badge_caution)
                    holder.badge.setTextColor(ContextCompat.getColor(ctx, R.color.status_caution))
                    holder.progress.progressTintList = ContextCompat.getColorStateList(ctx, R.color.status_caution)
                    holder.statusText.setTextColor(ContextCompat.getColor(ctx, R.color.status_caution))
                }
                WearLevel.HEALTHY -> {
                    holder.badge.setBackgroundResource(R.drawable.bg_wear_badge_safe)
                    holder.badge.setTextColor(ContextCompat.getColor(ctx, R.color.status_safe))
                    holder.progress.progressTintList = ContextCompat.getColorStateList(ctx, R.color.status_safe)
                    // A healthy row keeps neutral gray status text, unlike the other two levels,
                    // whose text matches the badge color.
                    holder.statusText.setTextColor(ContextCompat.getColor(ctx, R.color.text_gray))
                }
            }

            // The listener is replaced on every bind so it always refers to the item now shown in
            // this holder.
            holder.btnService.setOnClickListener { onServiceClick(item) }
        }

        override fun getItemCount() = items.size

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(R.id.wear_item_title)
            val badge: TextView = v.findViewById(R.id.wear_badge)
            val amortized: TextView = v.findViewById(R.id.wear_amortized)
            val progress: ProgressBar = v.findViewById(R.id.wear_progress)
            val statusText: TextView = v.findViewById(R.id.wear_status_text)
            val btnService: TextView = v.findViewById(R.id.btn_wear_service)
        }
    }

    /**
     * One row of the wear strip. wearPct is a raw percentage that the adapter clamps only for the
     * bar, and amortizedText is shown exactly as given.
     */
    data class WearEntry(
        val id: Long,
        val isRigPlan: Boolean,
        val title: String,
        val wearPct: Int,
        val amortizedText: String
    )
}
