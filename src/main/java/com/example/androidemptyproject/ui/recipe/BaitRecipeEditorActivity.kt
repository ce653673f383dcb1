/*
 * Creates or edits one bait recipe. An intent without a recipe id opens an empty form; with an id
 * the stored recipe is loaded into the form. Save needs a name and a main bait, writes the recipe
 * through JournalRepository.saveBaitRecipe (insert for id 0, update otherwise) and closes the
 * screen. The temperature zone is stored as the checked radio button's label.
 */
package com.example.androidemptyproject.ui.recipe

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.BaitRecipeEntity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

class BaitRecipeEditorActivity : AppCompatActivity() {

    /** null while creating a new recipe; set once the stored recipe has loaded. */
    private var editing: BaitRecipeEntity? = null

    private lateinit var name: EditText
    private lateinit var targetFish: EditText
    private lateinit var mainBait: EditText
    private lateinit var subBait: EditText
    private lateinit var prepSteps: EditText
    private lateinit var tempGroup: RadioGroup
    private lateinit var lastWorked: CheckBox

    private val tempIds = listOf(R.id.temp_cold, R.id.temp_cool, R.id.temp_warm, R.id.temp_hot)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bait_recipe_editor)
        val recipeId = intent.getLongExtra(EXTRA_ID, 0L)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = getString(if (recipeId > 0L) R.string.recipe_edit else R.string.recipe_add)
            setNavigationOnClickListener { finish() }
        }
        name = findViewById(R.id.name)
        targetFish = findViewById(R.id.target_fish)
        mainBait = findViewById(R.id.main_bait)
        subBait = findViewById(R.id.sub_bait)
        prepSteps = findViewById(R.id.prep_steps)
        tempGroup = findViewById(R.id.temp_group)
        lastWorked = findViewById(R.id.last_worked)
        findViewById<android.view.View>(R.id.btn_save).setOnClickListener { save() }

        if (recipeId > 0L) {
            lifecycleScope.launch {
                val recipe = journalRepository().getBaitRecipe(recipeId) ?: return@launch
                editing = recipe
                name.setText(recipe.name)
                targetFish.setText(recipe.targetFish)
                mainBait.setText(recipe.mainBait)
                subBait.setText(recipe.subBait)
                prepSteps.setText(recipe.prepSteps)
                tempIds.firstOrNull { findViewById<RadioButton>(it).text.toString() == recipe.tempZone }
                    ?.let { tempGroup.check(it) }
                lastWorked.isChecked = recipe.lastWorked
            }
        }
    }

    private fun save() {
        if (name.text.isNullOrBlank() || mainBait.text.isNullOrBlank()) {
            Toast.makeText(this, R.string.recipe_required, Toast.LENGTH_SHORT).show()
            return
        }
        // No checked button (-1) stores an empty zone.
        val tempZone = tempGroup.checkedRadioButtonId.takeIf { it != -1 }
            ?.let { findViewById<RadioButton>(it).text.toString() } ?: ""
        val base = editing ?: BaitRecipeEntity(
            name = "", targetFish = "", mainBait = "", createdAt = System.currentTimeMillis()
        )
        val recipe = base.copy(
            name = name.text.toString().trim(),
            targetFish = targetFish.text.toString().trim(),
            mainBait = mainBait.text.toString().trim(),
            subBait = subBait.text.toString().trim(),
            tempZone = tempZone,
            prepSteps = prepSteps.text.toString().trim(),
            lastWorked = lastWorked.isChecked
        )
        lifecycleScope.launch {
            journalRepository().saveBaitRecipe(recipe)
            finish()
        }
    }

    companion object {
        private const val EXTRA_ID = "recipe_id"

        fun intent(context: Context, recipeId: Long = 0L): Intent =
            Intent(context, BaitRecipeEditorActivity::class.java).putExtra(EXTRA_ID, recipeId)
    }
}
