/*
 * Marks one wear entry as serviced. isRigPlan decides whether entry.id goes to the rig-plan or the
 * gear-item service method. The function then shows a confirmation toast and refreshes the home
 * lists.
 */
package com.example.androidemptyproject.ui.main

import android.view.View
import android.widget.Toast
import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.journalRepository

/** 确认保养：区分配线方案与单件装备。 */

internal suspend fun wearServiceCoroutine(
    fragment: HomeFragment,
    entry: HomeFragment.WearEntry,
    root: View,
) {
        val repo = fragment.requireContext().journalRepository()
        if (entry.isRigPlan) {
            repo.serviceRigPlan(entry.id)
        } else {
            repo.serviceGearItem(entry.id)
        }
        Toast.makeText(
            fragment.requireContext(),
            R.string.gear_service_done,
            Toast.LENGTH_SHORT,
        ).show()
        // The refresh runs after the service write so the lists show the updated entry.
        fragment.refreshRigPlansAndWear(root)
}
