/*
 * Creates or edits one fishing spot. Without a spot id the form starts blank; with one, onCreate
 * loads the spot and fills the form. Shore, fee and impression are stored as the labels of the
 * checked radio buttons, which is what SpotFragment's fee filter and shore colours compare
 * against. Saving goes through JournalRepository.saveSpot, which inserts for id 0 and updates
 * otherwise, then the screen closes.
 */
package com.example.androidemptyproject.ui.spot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

class SpotEditorActivity : AppCompatActivity() {

    /** 0 for a new spot; otherwise the id being edited. */
    private var spotId: Long = 0L
    /** The loaded spot, kept so saving preserves the fields this form does not show. */
    private var existing: SpotEntity? = null
    private lateinit var form: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        spotId = intent.getLongExtra(EXTRA_ID, 0L)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(if (spotId == 0L) R.string.spot_add_title else R.string.spot_edit_title)
        toolbar.setNavigationOnClickListener { finish() }
        val content = findViewById<ViewGroup>(R.id.content)
        form = layoutInflater.inflate(R.layout.activity_spot_editor, content, false)
        content.addView(form)

        // The water memo fields start folded; the header flips them.
        val memoBody = form.findViewById<View>(R.id.water_memo_body)
        val memoToggle = form.findViewById<TextView>(R.id.water_memo_toggle)
        form.findViewById<View>(R.id.water_memo_header).setOnClickListener {
            val open = memoBody.visibility != View.VISIBLE
            memoBody.visibility = if (open) View.VISIBLE else View.GONE
            memoToggle.setText(if (open) R.string.spot_collapse else R.string.spot_expand)
        }

        form.findViewById<View>(R.id.btn_save).setOnClickListener { save() }

        if (spotId != 0L) {
            lifecycleScope.launch {
                val spot = journalRepository().getSpot(spotId) ?: return@launch
                existing = spot
                text(R.id.name).setText(spot.name)
                text(R.id.target_fish).setText(spot.targetSpecies)
                text(R.id.access).setText(spot.accessNote)
                text(R.id.depth).setText(spot.depth)
                text(R.id.bottom).setText(spot.bottom)
                text(R.id.season).setText(spot.season)
                text(R.id.note).setText(spot.note)
                check(R.id.shore_group, spot.shore)
                check(R.id.fee_group, spot.feeType)
                check(R.id.impression_group, spot.impression)
            }
        }
    }

    private fun text(id: Int): EditText = form.findViewById(id)

    /** Checks the radio button whose label equals value; no match leaves the group unchecked. */
    private fun check(groupId: Int, value: String) {
        val group = form.findViewById<RadioGroup>(groupId)
        for (i in 0 until group.childCount) {
            val button = group.getChildAt(i) as RadioButton
            if (button.text.toString() == value) group.check(button.id)
        }
    }

    /** The checked button's label, or "" when nothing is checked. */
    private fun checkedLabel(groupId: Int): String {
        val group = form.findViewById<RadioGroup>(groupId)
        return group.findViewById<RadioButton>(group.checkedRadioButtonId)?.text?.toString().orEmpty()
    }

    private fun save() {
        val name = text(R.id.name).text.toString().trim()
        if (name.isBlank()) {
            Toast.makeText(this, R.string.spot_name_required, Toast.LENGTH_SHORT).show()
            return
        }
        val spot = (existing ?: SpotEntity(name = name)).copy(
            name = name,
            shore = checkedLabel(R.id.shore_group),
            feeType = checkedLabel(R.id.fee_group),
            targetSpecies = text(R.id.target_fish).text.toString().trim(),
            accessNote = text(R.id.access).text.toString().trim(),
            impression = checkedLabel(R.id.impression_group),
            depth = text(R.id.depth).text.toString().trim(),
            bottom = text(R.id.bottom).text.toString().trim(),
            season = text(R.id.season).text.toString().trim(),
            note = text(R.id.note).text.toString().trim(),
        )
        lifecycleScope.launch {
            journalRepository().saveSpot(spot)
            finish()
        }
    }

    companion object {
        private const val EXTRA_ID = "id"

        fun intent(context: Context): Intent = Intent(context, SpotEditorActivity::class.java)

        fun intent(context: Context, spotId: Long): Intent = intent(context).putExtra(EXTRA_ID, spotId)
    }
}
