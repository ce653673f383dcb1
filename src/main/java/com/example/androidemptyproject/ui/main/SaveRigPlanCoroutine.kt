/*
 * Saves the chosen rig as a plan row marked "local_only" and records a matching gear item. It then
 * refreshes the home lists and awaits a sync call. That call's success callback writes the receipt
 * back to the same plan. The labels, the button and the toast are updated only if the fragment is
 * still attached when the sync returns, so saveBtn is re-enabled only on that path.
 */
package com.example.androidemptyproject.ui.main

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.GearItemEntity
import com.example.androidemptyproject.data.local.TackleRigPlanEntity
import com.example.androidemptyproject.data.tackle.GearMaintenanceEngine
import com.example.androidemptyproject.data.tackle.TackleRecommendation
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.button.MaterialButton

/** 保存方案到本地并触发模拟同步。 */
internal suspend fun saveRigPlanCoroutine(
    ctx: Context,
    fragment: HomeFragment,
    rec: TackleRecommendation,
    root: View,
    syncLabel: TextView,
    saveBtn: MaterialButton,
) {
        val repo = ctx.journalRepository()
        // The title joins the species, the weight formatted to one decimal and the obstacle. For
        // example, a weight of 3 becomes "3.0kg".
        val planEntity = TackleRigPlanEntity(
            title = "${fragment.selectedSpecies.label} · ${"%.1f".format(fragment.selectedWeightKg)}kg · " +
                fragment.selectedObstacle.label,
            targetSpecies = fragment.selectedSpecies.label,
            targetWeightKg = fragment.selectedWeightKg,
            obstacleLevel = fragment.selectedObstacle.label,
            rodAction = fragment.selectedRod.label,
            seasonActivity = fragment.selectedSeason.label,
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
        fragment.refreshRigPlansAndWear(root)

        // rigSyncUpdate binds repo and planId, so the callback needs only a receipt and a
        // timestamp.
        val receipt = fragment.mockSyncRepo.simulateSync(
            planId = planId,
            onStateChanged = rigSyncUpdate(repo, planId),
        )
        // The fragment may have detached while this function was suspended. In that case the view
        // and toast updates are skipped.
        if (fragment.isAdded) {
            syncLabel.setTextColor(ContextCompat.getColor(ctx, R.color.status_safe))
            syncLabel.text = "已本地保存 · 模拟云端已同步（回执 ${receipt.receiptId}）"
            saveBtn.isEnabled = true
            // The second refresh picks up any state the sync callback wrote.
            fragment.refreshRigPlansAndWear(root)
            Toast.makeText(
                ctx,
                "方案已装配并同步：${receipt.receiptId}",
                Toast.LENGTH_SHORT,
            ).show()
        }
}
