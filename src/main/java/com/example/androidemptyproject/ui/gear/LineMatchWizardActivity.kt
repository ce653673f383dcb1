/*
 * Runs a three-question chip wizard on fish size, water type and fishing method, then turns the
 * answers into a line, hook and float recommendation from TackleStrengthEngine.recommendFromWizard
 * and shows it as text. The step counter drives everything. onNext stores the checked chip's tag
 * into fish, water or method and advances, and showStep either builds the next question's chips
 * or, at step 3, calls showResult. showResult caches the recommendation, which saveGear needs
 * before it writes a rig plan and a gear item through journalRepository and closes the screen.
 */
package com.example.androidemptyproject.ui.gear

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.GearItemEntity
import com.example.androidemptyproject.data.local.TackleRigPlanEntity
import com.example.androidemptyproject.data.tackle.ObstacleLevel
import com.example.androidemptyproject.data.tackle.RodAction
import com.example.androidemptyproject.data.tackle.SeasonActivity
import com.example.androidemptyproject.data.tackle.TackleRecommendation
import com.example.androidemptyproject.data.tackle.TackleStrengthEngine
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.launch

/** 简单 3 步问答（鱼/水域/方式）→ 配线推荐（关联装备）；计算用 TackleStrengthEngine.recommendFromWizard */
class LineMatchWizardActivity : AppCompatActivity() {

    private lateinit var prompt: TextView
    private lateinit var chips: ChipGroup
    private lateinit var result: TextView
    private lateinit var btnNext: TextView
    private lateinit var btnSave: TextView

    /**
     * Steps 0–2 are questions and 3 means the result is showing; onNext restarts from 0 once step
     * reaches 3.
     */
    private var step = 0
    /**
     * Hold chip tags such as "small" or "pond", not the visible labels; they are blanked on
     * restart.
     */
    private var fish = ""; private var water = ""; private var method = ""
    /**
     * Stays null until showResult runs, and saveGear does nothing while it is null.
     */
    private var lastRec: TackleRecommendation? = null
    private var lastRodDesc = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val tb = findViewById<MaterialToolbar>(R.id.toolbar)
        tb.title = getString(R.string.line_wizard_title)
        tb.setNavigationOnClickListener { finish() }
        // The wizard layout must be inflated into the toolbar layout's content container before
        // the findViewById calls below can find its views.
        layoutInflater.inflate(R.layout.activity_line_wizard, findViewById<ViewGroup>(R.id.content), true)
        prompt = findViewById(R.id.prompt); chips = findViewById(R.id.chips)
        result = findViewById(R.id.result); btnNext = findViewById(R.id.btn_next); btnSave = findViewById(R.id.btn_save)
        btnNext.setOnClickListener { onNext() }
        btnSave.setOnClickListener { saveGear() }
        showStep()
    }

    private fun showStep() {
        // Clears the previous step's chips; the first chip of every step is added pre-checked, so
        // Next works without a tap.
        chips.removeAllViews()
        when (step) {
            // Step 0 also restores the intro text and Next label and hides Save, which undoes
            // showResult's changes after a restart.
            0 -> { result.text = "请完成以下 3 步问答，系统将通过力学引擎测算全 18 种组合的安全线组配比。"; btnNext.text = getString(R.string.line_wizard_next); btnSave.visibility = View.GONE
                   prompt.text = getString(R.string.line_wizard_fish)
                   addChip("small", "小体型（鲫/白条等 0.5kg 内）", true); addChip("medium", "中体型（鲤/草 1~3kg）"); addChip("large", "大物（青/大鲤 5kg 以上）") }
            1 -> { prompt.text = getString(R.string.line_wizard_water)
                   addChip("pond", "池塘/黑坑（敞水）", true); addChip("reservoir", "水库/湖泊（轻草）"); addChip("river", "江河/重障（走水乱石）") }
            2 -> { prompt.text = getString(R.string.line_wizard_method)
                   addChip("float", "台钓（手竿浮漂）", true); addChip("lure", "路亚/抛竿") }
            else -> showResult()
        }
    }

    private fun addChip(value: String, label: String, checked: Boolean = false) {
        val c = Chip(this)
        c.id = View.generateViewId(); c.text = label; c.isCheckable = true; c.isChecked = checked
        // The tag carries the value onNext reads; the label is display only.
        c.tag = value
        chips.addView(c)
    }

    private fun onNext() {
        if (step >= 3) { step = 0; fish = ""; water = ""; method = ""; showStep(); return }
        // Takes the checked chip; the group is single-selection, so a tap moves the check there.
        val picked = (0 until chips.childCount).mapNotNull { (chips.getChildAt(it) as? Chip)?.takeIf { c -> c.isChecked }?.tag as? String }.firstOrNull()
        // Happens when the user has unchecked the default chip.
        if (picked == null) { Toast.makeText(this, R.string.line_wizard_pick, Toast.LENGTH_SHORT).show(); return }
        when (step) { 0 -> fish = picked; 1 -> water = picked; 2 -> method = picked }
        // After step 2 this reaches 3, so showStep falls through to showResult.
        step++; showStep()
    }

    private fun showResult() {
        prompt.text = getString(R.string.line_wizard_result_title)
        val (rec, rodDesc) = TackleStrengthEngine.recommendFromWizard(fish, water, method)
        lastRec = rec; lastRodDesc = rodDesc
        result.text = buildString {
            appendLine("主竿建议：$rodDesc")
            appendLine("推荐主线：${rec.mainLineNo}#（直线拉力 ${rec.mainStrengthKg} kg）")
            appendLine("推荐子线：${rec.subLineNo}#（直线拉力 ${rec.subStrengthKg} kg）")
            appendLine("推荐钩型：${rec.hookSpec}")
            appendLine("浮漂吃铅：${rec.floatLeadRangeG}")
            appendLine("安全裕度：${rec.safetyMarginPct}% · 切线保护比 ${"%.2f".format(rec.cutProtectionRatio)}")
            append("说明：${rec.warningMessage}")
        }
        // Next now means recalculate, because onNext sees step 3 and resets.
        btnNext.text = "重新测算"; btnSave.visibility = View.VISIBLE
    }

    private fun saveGear() {
        val rec = lastRec ?: return
        // Captures the displayed summary so the gear item's remark keeps the full text.
        val summaryText = result.text.toString()
        // "medium" and any other value fall to carp at 2.0 kg; e.g. "large" gives 青鱼 at 5.0 kg.
        val species = when (fish) { "small" -> "鲫鱼"; "large" -> "青鱼"; else -> "鲤鱼" }
        val targetWeightKg = when (fish) { "small" -> 0.5; "large" -> 5.0; else -> 2.0 }
        // "reservoir" falls to the else branch, which is LIGHT_WEED.
        val obstacleLabel = when (water) { "pond" -> ObstacleLevel.OPEN.label; "river" -> ObstacleLevel.HEAVY_SNAG.label; else -> ObstacleLevel.LIGHT_WEED.label }
        // Only "lure" maps to the hard rod; "float" and anything else get the balanced action.
        val rod = when (method) { "lure" -> RodAction.HARD_19.label; else -> RodAction.BALANCED_28.label }
        lifecycleScope.launch {
            val repository = journalRepository()
            val planName = "向导方案 · $species · $obstacleLabel"
            // The season is always SUMMER_AUTUMN and the plan is marked "local_only" whatever the
            // answers were.
            repository.saveRigPlan(
                TackleRigPlanEntity(
                    title = planName, targetSpecies = species, targetWeightKg = targetWeightKg,
                    obstacleLevel = obstacleLabel, rodAction = rod, seasonActivity = SeasonActivity.SUMMER_AUTUMN.label,
                    mainLineNo = rec.mainLineNo, subLineNo = rec.subLineNo, hookSpec = rec.hookSpec,
                    floatLeadRangeG = rec.floatLeadRangeG, safetyMarginPct = rec.safetyMarginPct,
                    cutProtectionRatio = rec.cutProtectionRatio, warningLevel = rec.warningLevel.code, warningNote = rec.warningMessage,
                    syncState = "local_only"
                )
            )
            // The name field reuses the plan name, which links the gear entry to the saved plan
            // by text.
            repository.saveGearItem(
                GearItemEntity(type = "配线方案", name = planName, spec = "主${rec.mainLineNo}# / 子${rec.subLineNo}# · ${rec.hookSpec}",
                    note = "$lastRodDesc\n$summaryText")
            )
            // Runs after both save calls return, inside the lifecycle-bound coroutine.
            Toast.makeText(this@LineMatchWizardActivity, R.string.line_wizard_saved, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Builds the launch intent; no extras are needed because all state starts fresh in onCreate.
     */
    companion object { fun intent(context: Context) = Intent(context, LineMatchWizardActivity::class.java) }
}
