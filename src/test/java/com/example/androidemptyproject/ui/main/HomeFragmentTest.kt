/*
 * Checks the home tab of MainActivity. Scenario chips must change the tackle recommendation texts
 * and the rod bend simulation, and saving a rig plan must store it and let the mock sync mark it.
 * A worn plan in the wear strip must be serviceable, and a gear index score set on the ledger's
 * third tab must show on a new home screen. The repository is read directly with runBlocking to
 * confirm what the screens wrote.
 */
package com.example.androidemptyproject.ui.main

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.TackleRigPlanEntity
import com.example.androidemptyproject.freshAppDatabase
import com.example.androidemptyproject.idleUntil
import com.example.androidemptyproject.ui.gear.GearLedgerActivity
import com.example.androidemptyproject.ui.widget.RodBendCurveView
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshDatabase() = freshAppDatabase()

    /**
     * Builds, shows and idles a new MainActivity, so posted UI work has run before any assertion.
     */
    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        .also { ShadowLooper.idleMainLooper() }

    /**
     * Chips are chosen by their child position in the group, not by id or text.
     */
    private fun MainActivity.pick(group: Int, index: Int) =
        findViewById<ChipGroup>(group).getChildAt(index).performClick()

    /**
     * Reads RodBendCurveView's private simulation field by reflection. The comparison relies on
     * that value's equals, so a changed action must produce an unequal value.
     */
    private fun curveOf(activity: MainActivity): Any? = RodBendCurveView::class.java.getDeclaredField("simulation")
        .apply { isAccessible = true }.get(activity.findViewById(R.id.rod_bend_view))

    @Test
    fun scenarioChangesRecommendationAndCurve() {
        val activity = home()
        val before = listOf(R.id.tv_rec_main_line, R.id.tv_rec_hook, R.id.tv_tackle_warning)
            .map { activity.findViewById<TextView>(it).text.toString() }
        activity.pick(R.id.chip_tackle_species, 1)
        activity.pick(R.id.chip_tackle_season, 1)
        activity.pick(R.id.chip_tackle_obstacle, 2)
        activity.pick(R.id.chip_tackle_rod, 0)
        val after = listOf(R.id.tv_rec_main_line, R.id.tv_rec_hook, R.id.tv_tackle_warning)
            .map { activity.findViewById<TextView>(it).text.toString() }
        // A change in any one of the main line, hook or warning texts is enough to pass.
        assertNotEquals(before, after)

        val curve = curveOf(activity)
        activity.pick(R.id.chip_rod_sim_action, 0)
        assertNotEquals(curve, curveOf(activity))
    }

    @Test
    fun savedRigPlanIsListedAndSynced() {
        val activity = home()
        activity.findViewById<View>(R.id.btn_save_rig_plan).performClick()
        val repo = context.journalRepository()
        // Polls until exactly one plan exists and its syncState is "synced_mock", which is set
        // once the off-thread mock sync has run.
        idleUntil { runBlocking { repo.getRigPlans() }.singleOrNull()?.syncState == "synced_mock" }
        val plan = runBlocking { repo.getRigPlans() }.single()
        assertTrue(plan.syncReceiptId.startsWith("RIG-"))
        val cards = activity.findViewById<LinearLayout>(R.id.rig_plans_container)
        // There must be exactly one card, and its sync badge must include the plan's receipt id.
        idleUntil { cards.childCount == 1 && cards.getChildAt(0).findViewById<TextView>(R.id.rig_sync_badge).text.contains(plan.syncReceiptId) }
        assertEquals(plan.title, cards.getChildAt(0).findViewById<TextView>(R.id.rig_title).text.toString())
    }

    @Test
    fun servicingWornEntrySetsWearToZero() {
        val repo = context.journalRepository()
        val id = runBlocking {
            // A wearPct of 85 puts the plan on the wear strip, which the poll below expects to
            // hold this one item.
            repo.saveRigPlan(TackleRigPlanEntity(title = "鲤鱼", targetSpecies = "鲤鱼", targetWeightKg = 3.0,
                obstacleLevel = "轻草", rodAction = "28综合", seasonActivity = "夏秋", mainLineNo = 2.0, subLineNo = 1.2,
                hookSpec = "伊势尼 6号", floatLeadRangeG = "2~3g", safetyMarginPct = 30, cutProtectionRatio = 0.6, wearPct = 85))
        }
        val activity = home()
        val strip = activity.findViewById<RecyclerView>(R.id.recycler_wear_strip)
        idleUntil { strip.adapter!!.itemCount == 1 }
        // Measured and laid out by hand so that the first row's view holder exists.
        strip.measure(0, 0); strip.layout(0, 0, 1080, 600)
        strip.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_wear_service).performClick()
        // Servicing must set the stored plan's wear to 0, checked by polling the repository.
        idleUntil { runBlocking { repo.getRigPlan(id) }!!.wearPct == 0 }
    }

    @Test
    fun centreTabOpensAndGearIndexScoreShowsOnHome() {
        val main = home()
        main.findViewById<View>(R.id.tab_center).performClick()
        ShadowLooper.idleMainLooper()
        // The centre tab must show the fragment tagged "tag_center".
        assertTrue(main.supportFragmentManager.findFragmentByTag("tag_center")!!.isVisible)

        val ledger = Robolectric.buildActivity(GearLedgerActivity::class.java, GearLedgerActivity.intent(context, 2))
            .setup().visible().get()
        // Waits until the weather chip groups on ledger tab 2 exist before tapping them.
        idleUntil { ledger.findViewById<ViewGroup>(R.id.chip_sky) != null }
        // Taps the first chip in each of the four groups; these choices are expected to give a
        // score of 100.
        listOf(R.id.chip_sky, R.id.chip_wind, R.id.chip_pressure, R.id.chip_time)
            .forEach { ledger.findViewById<ViewGroup>(it).getChildAt(0).performClick() }
        // A newly built MainActivity shows "100", so the score is kept after the ledger activity
        // and does not depend on its instance.
        assertEquals("100", home().findViewById<TextView>(R.id.tv_home_index_score).text.toString())
    }
}
