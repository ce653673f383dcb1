/*
 * Hosts the bottom-nav tabs as fragments held by tag in one container, switching by hiding every
 * other tab fragment and then showing or adding the target one. currentTabId records the selected
 * tab and is saved to the instance-state bundle. EXTRA_TAB on the launch or a later intent picks a
 * tab, and the category id opens WikiHubActivity instead. Back on a non-home tab returns to home;
 * on home it asks to confirm, and only a later back after confirming calls finishAffinity.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.example.androidemptyproject.R
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.ui.widget.BottomNavTabView
import com.example.androidemptyproject.ui.wiki.WikiHubActivity
import com.example.androidemptyproject.util.SystemBars
import com.google.android.material.bottomsheet.BottomSheetDialog

class MainActivity : AppCompatActivity() {

    /**
     * Set only by the exit dialog's confirm button and cleared when leaving home, so it is true
     * only while home stays selected after a confirm.
     */
    private var exitArmed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_main)

        SystemBars.applySystemBarInsets(
            findViewById(R.id.fragment_container),
            top = true,
            horizontal = true,
        )
        SystemBars.applySystemBarInsets(
            findViewById(R.id.bottom_nav_bar),
            bottom = true,
            horizontal = true,
        )

        TABS.forEach { tab ->
            val view = findViewById<BottomNavTabView>(tab.id)
            view.bind(tab.iconRes, getString(tab.labelRes))
            view.setOnClickListener { switchTab(tab.id) }
        }

        findViewById<View>(R.id.btn_quick_dock).setOnClickListener {
            showQuickDockSheet()
        }

        // On recreation the FragmentManager restores the tab fragments itself, so only the
        // selection is restored and no transaction runs, and the launch intent is not applied
        // again. A requested id outside TABS, such as tab_category, starts on home.
        if (savedInstanceState == null) {
            val targetTab = intent.getIntExtra(EXTRA_TAB, R.id.tab_home)
            switchTab(if (TABS.any { it.id == targetTab }) targetTab else R.id.tab_home)
            handleTabIntent(intent)
        } else {
            currentTabId = savedInstanceState.getInt(KEY_TAB_ID, R.id.tab_home)
            updateNavSelection(currentTabId)
        }

        setupBackExitFlow()
    }

    private fun showQuickDockSheet() {
        val dialog = BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.dialog_quick_dock, null)
        // Each action dismisses the sheet before starting the editor, so the sheet is not left
        // open behind it.
        sheetView.findViewById<View>(R.id.action_fast_log).setOnClickListener {
            dialog.dismiss()
            startActivity(TripEditorActivity.intent(this))
        }
        sheetView.findViewById<View>(R.id.action_photo_log).setOnClickListener {
            dialog.dismiss()
            startActivity(TripEditorActivity.intent(this, startStep = 3, autoPickPhoto = true))
        }
        dialog.setContentView(sheetView)
        dialog.show()
    }

    private fun setupBackExitFlow() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleMainBack()
                }
            },
        )
    }

    private fun handleMainBack() {
        // Back from any other tab goes to home and disarms, so reaching home never exits directly.
        if (currentTabId != R.id.tab_home) {
            exitArmed = false
            switchTab(R.id.tab_home)
            return
        }
        if (exitArmed) {
            finishAffinity()
            return
        }
        showExitConfirmDialog()
    }

    private fun showExitConfirmDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.exit_app_title)
            .setMessage(R.string.exit_app_message)
            .setPositiveButton(R.string.exit_app_confirm) { _, _ ->
                exitArmed = true
                // Confirming does not exit by itself. It arms the flag so the next back on home
                // calls finishAffinity.
                Toast.makeText(this, R.string.exit_app_press_again, Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return this newest intent.
        setIntent(intent)
        handleTabIntent(intent)
    }

    private fun handleTabIntent(intent: Intent?) {
        // A default of 0 means no tab was requested, and a null intent returns early.
        val targetTab = intent?.getIntExtra(EXTRA_TAB, 0) ?: return
        if (targetTab == R.id.tab_category) {
            startActivity(WikiHubActivity.intent(this))
            return
        }
        if (targetTab != 0 && TABS.any { it.id == targetTab }) {
            switchTab(targetTab)
        }
    }

    private var currentTabId: Int = R.id.tab_home

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB_ID, currentTabId)
    }

    /**
     * Routes ids the same way as handleTabIntent. Ids not in TABS fall through to switchTab, which
     * ignores them.
     */
    fun switchToTab(tabId: Int) {
        if (tabId == R.id.tab_category) {
            startActivity(WikiHubActivity.intent(this))
            return
        }
        switchTab(tabId)
    }

    private fun switchTab(tabId: Int) {
        // Unknown ids return here. Because of that, createFragment's error cannot be reached from
        // this path.
        val newTag = tagFor(tabId) ?: return
        val targetFragment = supportFragmentManager.findFragmentByTag(newTag)
        // Skips the transaction only when the target is both visible and current. A hidden but
        // existing fragment is still shown.
        if (targetFragment?.isVisible == true && currentTabId == tabId) return

        val transaction = supportFragmentManager.beginTransaction()
        // Hiding instead of removing keeps each visited tab's fragment and its state alive.
        ALL_TAGS.forEach { tag ->
            val fragment = supportFragmentManager.findFragmentByTag(tag)
            if (fragment != null && fragment !== targetFragment) {
                transaction.hide(fragment)
            }
        }

        // A fragment is created on the first visit to its tab. It is added under its tag so later
        // findFragmentByTag calls reuse it.
        val next = targetFragment ?: createFragment(tabId)
        if (targetFragment == null) {
            transaction.add(R.id.fragment_container, next, newTag)
        } else {
            transaction.show(next)
        }
        // commitNow adds the fragment at once, so a second switch finds it by its tag.
        transaction.commitNow()

        if (tabId != R.id.tab_home) {
            exitArmed = false
        }
        currentTabId = tabId
        updateNavSelection(tabId)
    }

    private fun updateNavSelection(selectedTabId: Int) {
        TABS.forEach { tab ->
            findViewById<BottomNavTabView>(tab.id).isSelected = tab.id == selectedTabId
        }
    }

    private fun createFragment(tabId: Int): Fragment {
        return TABS.firstOrNull { it.id == tabId }?.factory?.invoke()
            ?: error("Unknown tab id: $tabId")
    }

    /**
     * Returns null for any id not in TABS, which makes switchTab a no-op.
     */
    private fun tagFor(tabId: Int): String? = TABS.firstOrNull { it.id == tabId }?.tag

    private data class Tab(
        val id: Int,
        val tag: String,
        val iconRes: Int,
        val labelRes: Int,
        val factory: () -> Fragment,
    )

    companion object {
        const val EXTRA_TAB = "extra_tab"
        private const val KEY_TAB_ID = "key_tab_id"

        /**
         * Each tag must be unique, because switchTab finds fragments by tag. ALL_TAGS is derived
         * from this list.
         */
        private val TABS = listOf(
            Tab(R.id.tab_home, "tag_home", R.drawable.ic_tab_home, R.string.tab_home, { HomeFragment() }),
            Tab(R.id.tab_center, "tag_center", R.drawable.ic_tab_center, R.string.tab_center, { CenterFragment() }),
            Tab(R.id.tab_discover, "tag_discover", R.drawable.ic_tab_discover, R.string.tab_discover, { SpotFragment() }),
            Tab(R.id.tab_mine, "tag_mine", R.drawable.ic_tab_mine, R.string.tab_mine, { MineFragment() }),
        )

        private val ALL_TAGS = TABS.map { it.tag }
    }
}
