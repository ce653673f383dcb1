/*
 * Hosts the gear hub: a toolbar, a tab strip and a pager with three tabs, the gear configuration
 * list, the expense ledger and the fishing condition index. The launching intent names the tab to
 * open first; an index outside 0..2 is clamped to the nearest tab.
 */
package com.example.androidemptyproject.ui.gear

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.example.androidemptyproject.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/** 装备台账：配置 / 开销 / 指数 三个分页 */
class GearLedgerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hub_tabs)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = getString(R.string.gear_ledger_title)
            setNavigationOnClickListener { finish() }
        }
        val titles = listOf(R.string.gear_tab_config, R.string.gear_tab_expense, R.string.gear_tab_index)
        val pager = findViewById<ViewPager2>(R.id.pager)
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = titles.size
            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> GearConfigTabFragment()
                1 -> GearExpenseTabFragment()
                else -> GearIndexTabFragment()
            }
        }
        TabLayoutMediator(findViewById<TabLayout>(R.id.tabs), pager) { tab, position ->
            tab.setText(titles[position])
        }.attach()
        // Only the first creation jumps to the asked tab; after a rotation the pager keeps its own.
        if (savedInstanceState == null) {
            pager.setCurrentItem(intent.getIntExtra(EXTRA_TAB, 0).coerceIn(0, titles.size - 1), false)
        }
    }

    companion object {
        private const val EXTRA_TAB = "tab"

        fun intent(context: Context, tabIndex: Int): Intent =
            Intent(context, GearLedgerActivity::class.java).putExtra(EXTRA_TAB, tabIndex)
    }
}
