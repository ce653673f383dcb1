/*
 * Shows the stored trip expenses as a list with a running total, and lets the user add expenses
 * through a dialog or delete them row by row. refreshExpenses clears the container and then, in a
 * coroutine, reads the total and every expense from the journal repository's expense DAO, building
 * one row per entry or an empty-state label. The first view creation, each resume, each delete and
 * each confirmed add all call refreshExpenses, so the list is always rebuilt from the database
 * after a change.
 */
package com.example.androidemptyproject.ui.gear

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.TripExpenseEntity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

class GearExpenseTabFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_gear_expense_tab, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MaterialButton>(R.id.btn_add_expense).setOnClickListener { showAddExpense() }
        refreshExpenses(view)
    }

    override fun onResume() {
        super.onResume()
        // The view can be null if the fragment resumes without a view, so the refresh is skipped
        // then.
        view?.let { refreshExpenses(it) }
    }

    fun refreshExpenses(root: View) {
        val container = root.findViewById<LinearLayout>(R.id.expense_container)
        lifecycleScope.launch {
            val repository = requireContext().journalRepository()
            // A null total falls back to 0.0, so the label still shows a number.
            val total = repository.tripExpenseDao().totalAmount() ?: 0.0
            root.findViewById<TextView>(R.id.total_label).text =
                getString(R.string.gear_expense_total, total)
            val list = repository.tripExpenseDao().getAll()
            // Old rows are cleared after the query, so when two runs overlap only the last one's
            // rows stay.
            container.removeAllViews()
            if (list.isEmpty()) {
                container.addView(TextView(requireContext()).apply {
                    text = getString(R.string.gear_no_expenses)
                    setTextColor(resources.getColor(R.color.text_gray, null))
                    textSize = 13f
                })
                // Stops here so that no expense rows are built under the empty-state label.
                return@launch
            }
            for (item in list) {
                val row = layoutInflater.inflate(R.layout.item_hub_my_note, container, false)
                // A null tripId marks an expense with no linked trip, while for example tripId 7
                // shows as 行程#7.
                val tripLabel = if (item.tripId != null) "行程#${item.tripId}" else "未关联行程"
                row.findViewById<TextView>(R.id.title).text =
                    "${item.category} · ¥${"%.2f".format(item.amount)} · $tripLabel"
                // An empty note shows a dash instead of a blank body.
                row.findViewById<TextView>(R.id.body).text = item.note.ifEmpty { "—" }
                row.findViewById<View>(R.id.btn_delete).setOnClickListener {
                    lifecycleScope.launch {
                        // The row is deleted first and then the whole list is rebuilt, using the
                        // root view captured when the row was made.
                        repository.tripExpenseDao().delete(item)
                        refreshExpenses(root)
                    }
                }
                container.addView(row)
            }
        }
    }

    private fun showAddExpense() {
        val ctx = requireContext()
        // setPadding takes pixels, so this is 48 px and not dp.
        val pad = 48
        val wrap = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, 24, pad, 0)
        }
        val cat = EditText(ctx).apply { hint = "类别（路费/饵料/装备…）" }
        val amt = EditText(ctx).apply {
            hint = "金额"
            // Allows a decimal amount such as 12.5 to be typed.
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        val trip = EditText(ctx).apply {
            hint = getString(R.string.gear_expense_trip_hint)
            inputType = android.text.InputType.TYPE_CLASS_NUMBER
        }
        val note = EditText(ctx).apply { hint = "备注"; minLines = 2 }
        listOf(cat, amt, trip, note).forEach { wrap.addView(it) }
        AlertDialog.Builder(ctx)
            .setTitle(R.string.gear_add_expense)
            .setView(wrap)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                val value = amt.text.toString().toDoubleOrNull()
                // A blank category or an amount that does not parse shows a toast and saves
                // nothing, and the dialog still closes, so whatever was typed is lost.
                if (cat.text.isNullOrBlank() || value == null) {
                    Toast.makeText(ctx, R.string.gear_expense_invalid, Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // A blank or non-numeric trip field becomes null, and the expense is saved with no
                // linked trip.
                val tripId = trip.text.toString().trim().toLongOrNull()
                lifecycleScope.launch {
                    val dao = requireContext().journalRepository().tripExpenseDao()
                    dao.insert(
                        TripExpenseEntity(
                            tripId = tripId,
                            category = cat.text.toString().trim(),
                            amount = value,
                            note = note.text.toString().trim()
                        )
                    )
                    // The view may be gone by the time the insert finishes, so the refresh only
                    // runs if it still exists.
                    view?.let { refreshExpenses(it) }
                }
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }
}
