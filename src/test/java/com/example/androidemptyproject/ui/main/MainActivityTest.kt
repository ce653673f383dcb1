/*
 * Drives MainActivity's bottom navigation under Robolectric and checks that the tab selection and
 * the visible fragment always agree. Each test builds the activity and then drains the main
 * looper, so that fragment work queued during setup has run before any assertion. Tabs are found
 * by id as BottomNavTabView, and fragments are looked up by tag. The second test starts the
 * activity with EXTRA_TAB and checks that this extra adds its fragment once and does not override
 * a tab chosen before recreation.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import com.example.androidemptyproject.R
import com.example.androidemptyproject.ui.widget.BottomNavTabView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnHomeAndSwitchesTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Without draining the looper, posted fragment transactions may not have run yet, and the
        // visibility checks below would read stale state.
        ShadowLooper.idleMainLooper()
        // Keep this order: index 0 is home and index 3 is mine, and the assertions index into it.
        val tabs = listOf(R.id.tab_home, R.id.tab_center, R.id.tab_discover, R.id.tab_mine)
            .map { activity.findViewById<BottomNavTabView>(it) }
        assertTrue(tabs[0].isSelected)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("tag_home")!!.isVisible)

        tabs[3].performClick()
        ShadowLooper.idleMainLooper()
        // Exactly one tab may be selected after a click.
        assertEquals(listOf(false, false, false, true), tabs.map { it.isSelected })
        assertTrue(activity.supportFragmentManager.findFragmentByTag("tag_mine")!!.isVisible)
        assertTrue(!activity.supportFragmentManager.findFragmentByTag("tag_home")!!.isVisible)
    }

    @Test
    fun launchTabIsAddedOnceAndNotReappliedOnRecreate() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_TAB, R.id.tab_mine)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        ShadowLooper.idleMainLooper()
        // A count of 1 shows the launch tab's fragment was not added twice.
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it.tag == "tag_mine" })

        controller.get().findViewById<BottomNavTabView>(R.id.tab_discover).performClick()
        // The recreated activity still carries EXTRA_TAB = tab_mine, so the check below expects
        // the saved choice (discover) to win over the extra.
        controller.recreate()
        ShadowLooper.idleMainLooper()
        assertTrue(controller.get().findViewById<BottomNavTabView>(R.id.tab_discover).isSelected)
    }
}
