package com.example.androidemptyproject.ui.journal

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.BaitRecipeEntity
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.data.local.TackleRigPlanEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.util.CatchPhotoStore
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.TripUiFormat
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch

class TripEditorActivity : AppCompatActivity() {
    private var tripId = 0L
    private var loadedTrip: TripEntity? = null
    private lateinit var catchesContainer: LinearLayout
    private lateinit var spotPicker: MaterialAutoCompleteTextView
    private lateinit var recipePicker: MaterialAutoCompleteTextView
    private lateinit var rigPicker: MaterialAutoCompleteTextView
    private lateinit var step1: View
    private lateinit var step2: View
    private lateinit var step3: View
    private lateinit var btnPrev: MaterialButton
    private lateinit var btnNext: MaterialButton
    private lateinit var btnSaveEnded: MaterialButton
    private lateinit var btnSaveDraft: MaterialButton
    private lateinit var stepIndicator: TextView
    private lateinit var durationInput: TextInputEditText
    private var spots = listOf<SpotEntity>()
    private var spotLabels = listOf<String>()
    private var selectedSpotIndex = -1
    private var recipes = listOf<BaitRecipeEntity>()
    private var recipeLabels = listOf<String>()
    private var selectedRecipeIndex = -1
    private var rigPlans = listOf<TackleRigPlanEntity>()
    private var rigLabels = listOf<String>()
    private var selectedRigIndex = -1
    private var currentStep = 1
    private var pendingPhotoRow: View? = null

    private val photoPickerLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri: Uri? ->
        val row = pendingPhotoRow ?: return@registerForActivityResult
        pendingPhotoRow = null
        if (uri == null) return@registerForActivityResult
        lifecycleScope.launch {
            val path = CatchPhotoStore.importFromUri(this@TripEditorActivity, uri)
            if (path != null) {
                bindRowPhoto(row, path)
            } else {
                Toast.makeText(this@TripEditorActivity, "", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.trip_editor_title)
        toolbar.setNavigationOnClickListener { finish() }
        val content = findViewById<ViewGroup>(R.id.content)
        val form = layoutInflater.inflate(R.layout.activity_trip_editor, content, false)
        content.addView(form)

        step1 = form.findViewById(R.id.step1)
        step2 = form.findViewById(R.id.step2)
        step3 = form.findViewById(R.id.step3)
        btnPrev = form.findViewById(R.id.btn_prev)
        btnNext = form.findViewById(R.id.btn_next)
        btnSaveEnded = form.findViewById(R.id.btn_save_ended)
        btnSaveDraft = form.findViewById(R.id.btn_save_draft)
        stepIndicator = form.findViewById(R.id.step_indicator)
        catchesContainer = form.findViewById(R.id.catches_container)
        spotPicker = form.findViewById(R.id.spot_picker)
        recipePicker = form.findViewById(R.id.recipe_picker)
        rigPicker = form.findViewById(R.id.rig_picker)
        durationInput = form.findViewById(R.id.duration_minutes)

        val period = form.findViewById<MaterialAutoCompleteTextView>(R.id.period)
        val wind = form.findViewById<MaterialAutoCompleteTextView>(R.id.wind)
        val water = form.findViewById<MaterialAutoCompleteTextView>(R.id.water_state)
        val floatSignal = form.findViewById<MaterialAutoCompleteTextView>(R.id.float_signal)

        form.findViewById<TextView>(R.id.trip_date).text = TripUiFormat.formatEditorDate()

        setupDropdown(period, periods, 1)
        setupDropdown(wind, winds, 0)
        setupDropdown(water, waterStates, 0)
        setupDropdown(floatSignal, floatSignals, 4)

        form.findViewById<Chip>(R.id.method_taidiao).isChecked = true
        form.findViewById<Chip>(R.id.outcome_ok).isChecked = true

        val presetSpecies = intent.getStringExtra(EXTRA_SPECIES)
        tripId = intent.getLongExtra(EXTRA_TRIP_ID, 0L)
        val presetSpotId = intent.getLongExtra(EXTRA_SPOT_ID, 0L)
        val presetRigPlanId = intent.getLongExtra(EXTRA_RIG_PLAN_ID, 0L)
        val startStep = intent.getIntExtra(EXTRA_START_STEP, 1).coerceIn(1, 3)
        val autoPickPhoto = intent.getBooleanExtra(EXTRA_AUTO_PICK_PHOTO, false)

        form.findViewById<MaterialButton>(R.id.btn_add_catch).setOnClickListener {
            addCatchRow(presetSpecies)
        }
        addCatchRow(presetSpecies)

        currentStep = if (tripId != 0L) 1 else startStep
        btnNext.setOnClickListener {
            if (currentStep < 3) {
                currentStep++
                refreshStepUi()
            }
        }
        btnPrev.setOnClickListener {
            if (currentStep > 1) {
                currentStep--
                refreshStepUi()
            }
        }
        btnSaveEnded.setOnClickListener { save("ended", form) }
        btnSaveDraft.setOnClickListener { save("draft", form) }
        refreshStepUi()

        if (savedInstanceState == null && autoPickPhoto && catchesContainer.childCount > 0) {
            pendingPhotoRow = catchesContainer.getChildAt(0)
            photoPickerLauncher.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
            )
        }

        lifecycleScope.launch {
            val repo = journalRepository()
            spots = repo.getSpots()
            spotLabels = listOf(getString(R.string.trip_spot_none)) + spots.map { it.name }
            setupDropdown(spotPicker, spotLabels, 0)
            spotPicker.setOnItemClickListener { _, _, position, _ ->
                selectedSpotIndex = position - 1
            }

            rigPlans = repo.getRigPlans()
            rigLabels = listOf(getString(R.string.trip_rig_none)) + rigPlans.map {
                it.title + "" + it.mainLineNo + "" + it.subLineNo + ")"
            }
            setupDropdown(rigPicker, rigLabels, 0)
            rigPicker.setOnItemClickListener { _, _, position, _ ->
                selectedRigIndex = position - 1
            }

            recipes = repo.getBaitRecipes()
            recipeLabels = listOf(getString(R.string.trip_recipe_none)) + recipes.map { it.name }
            setupDropdown(recipePicker, recipeLabels, 0)
            recipePicker.setOnItemClickListener { _, _, position, _ ->
                selectedRecipeIndex = position - 1
                if (selectedRecipeIndex >= 0) {
                    val recipe = recipes[selectedRecipeIndex]
                    form.findViewById<TextInputEditText>(R.id.bait).setText(recipe.mainBait)
                }
            }

            if (presetSpotId > 0L) {
                val index = spots.indexOfFirst { it.id == presetSpotId }
                if (index >= 0) {
                    selectedSpotIndex = index
                    spotPicker.setText(spotLabels[index + 1], false)
                }
            }
            if (presetRigPlanId > 0L) {
                val index = rigPlans.indexOfFirst { it.id == presetRigPlanId }
                if (index >= 0) {
                    selectedRigIndex = index
                    rigPicker.setText(rigLabels[index + 1], false)
                }
            }

            if (tripId > 0L) {
                loadTrip(form)
            }
        }
    }

    private fun refreshStepUi() {
        step1.isVisible = currentStep == 1
        step2.isVisible = currentStep == 2
        step3.isVisible = currentStep == 3
        stepIndicator.text = getString(R.string.trip_step_format, currentStep)
        btnPrev.isVisible = currentStep > 1
        btnNext.isVisible = currentStep < 3
        btnSaveEnded.isVisible = currentStep == 3
        btnSaveDraft.isVisible = currentStep == 3
    }

    private fun setupDropdown(
        view: MaterialAutoCompleteTextView,
        items: List<String>,
        defaultIndex: Int,
    ) {
        view.setAdapter(ArrayAdapter(this, R.layout.item_dropdown, items))
        if (items.isNotEmpty()) {
            view.setText(items[defaultIndex.coerceIn(items.indices)], false)
        }
    }

    private suspend fun loadTrip(root: View) {
        val repo = journalRepository()
        val trip = repo.getTripWithCatches(tripId) ?: return
        loadedTrip = trip.trip
        root.findViewById<TextView>(R.id.trip_date).text =
            TripUiFormat.formatEditorDate(trip.trip.dateMillis)
        durationInput.setText(
            if (trip.trip.durationMinutes > 0) trip.trip.durationMinutes.toString() else "120",
        )
        root.findViewById<TextInputEditText>(R.id.bait).setText(trip.trip.bait)
        root.findViewById<TextInputEditText>(R.id.review_note).setText(trip.trip.reviewNote)
        setupDropdownValue(root.findViewById(R.id.period), trip.trip.timePeriod, periods)
        setupDropdownValue(root.findViewById(R.id.wind), trip.trip.wind, winds)
        setupDropdownValue(root.findViewById(R.id.water_state), trip.trip.waterState, waterStates)
        setupDropdownValue(root.findViewById(R.id.float_signal), trip.trip.floatSignal, floatSignals)
        when (trip.trip.method) {
            getString(R.string.trip_method_chuantong) -> root.findViewById<Chip>(R.id.method_chuantong).isChecked = true
            getString(R.string.trip_method_luya) -> root.findViewById<Chip>(R.id.method_luya).isChecked = true
            else -> root.findViewById<Chip>(R.id.method_taidiao).isChecked = true
        }
        when (trip.trip.rigOutcome) {
            "" -> root.findViewById<Chip>(R.id.outcome_unhook).isChecked = true
            "" -> root.findViewById<Chip>(R.id.outcome_sub_break).isChecked = true
            "" -> root.findViewById<Chip>(R.id.outcome_main_break).isChecked = true
            else -> root.findViewById<Chip>(R.id.outcome_ok).isChecked = true
        }

        trip.trip.spotId?.let { id ->
            val index = spots.indexOfFirst { it.id == id }
            if (index >= 0) {
                selectedSpotIndex = index
                spotPicker.setText(spotLabels.getOrNull(index + 1).orEmpty(), false)
            }
        }
        trip.trip.rigPlanId?.let { id ->
            val index = rigPlans.indexOfFirst { it.id == id }
            if (index >= 0) {
                selectedRigIndex = index
                rigPicker.setText(rigLabels.getOrNull(index + 1).orEmpty(), false)
            }
        }
        trip.trip.recipeId?.let { id ->
            val index = recipes.indexOfFirst { it.id == id }
            if (index >= 0) {
                selectedRecipeIndex = index
                recipePicker.setText(recipeLabels.getOrNull(index + 1).orEmpty(), false)
            }
        }

        catchesContainer.removeAllViews()
        if (trip.catches.isEmpty()) {
            addCatchRow(null)
        } else {
            trip.catches.forEach { catch ->
                addCatchRow(
                    species = catch.species,
                    count = catch.count.toString(),
                    totalWeightKg = catch.totalWeightKg,
                    singleWeightKg = catch.singleWeightKg,
                    released = catch.released,
                    photoPath = catch.photoPath,
                )
            }
        }
    }

    private fun setupDropdownValue(view: MaterialAutoCompleteTextView, value: String, options: List<String>) {
        val text = value.ifBlank { options.first() }
        view.setText(if (text in options) text else options.first(), false)
    }

    private fun addCatchRow(
        species: String?,
        count: String = "",
        totalWeightKg: Double? = null,
        singleWeightKg: Double? = null,
        released: Boolean = false,
        photoPath: String? = null,
    ) {
        val row = LayoutInflater.from(this).inflate(
            R.layout.item_catch_editor,
            catchesContainer,
            false,
        )
        row.findViewById<TextView>(R.id.catch_index).text = getString(
            R.string.trip_catch_index,
            catchesContainer.childCount + 1,
        )
        row.findViewById<TextInputEditText>(R.id.species).setText(species.orEmpty())
        row.findViewById<TextInputEditText>(R.id.count).setText(
            count.ifBlank { "1" },
        )
        row.findViewById<TextInputEditText>(R.id.weight).setText(
            totalWeightKg?.takeIf { it > 0 }
                ?.let { String.format("", it).trimEnd('0').trimEnd(*charArrayOf()) } ?: "",
        )
        row.findViewById<TextInputEditText>(R.id.single_weight).setText(
            singleWeightKg?.takeIf { it > 0 }
                ?.let { String.format("", it).trimEnd('0').trimEnd(*charArrayOf()) } ?: "",
        )
        row.findViewById<SwitchMaterial>(R.id.released).isChecked = released
        bindRowPhoto(row, photoPath)
        row.findViewById<MaterialButton>(R.id.btn_pick_photo).setOnClickListener {
            pendingPhotoRow = row
            photoPickerLauncher.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
            )
        }
        row.findViewById<View>(R.id.btn_remove_photo).setOnClickListener {
            bindRowPhoto(row, null)
        }
        catchesContainer.addView(row)
    }

    // The row's tag holds the photo path that save() reads back.
    private fun bindRowPhoto(row: View, photoPath: String?) {
        row.tag = photoPath
        val preview = row.findViewById<ImageView>(R.id.catch_photo_preview)
        val pickButton = row.findViewById<MaterialButton>(R.id.btn_pick_photo)
        val removeButton = row.findViewById<View>(R.id.btn_remove_photo)
        val bitmap = photoPath
            ?.takeIf { it.isNotBlank() }
            ?.let { CatchPhotoStore.decodeThumbnail(it, 200) }
        if (bitmap != null) {
            preview.setImageBitmap(bitmap)
            preview.visibility = View.VISIBLE
            removeButton.visibility = View.VISIBLE
            pickButton.text = getString(R.string.trip_change_photo)
        } else {
            preview.setImageDrawable(null)
            preview.visibility = View.GONE
            removeButton.visibility = View.GONE
            pickButton.text = getString(R.string.trip_pick_photo)
        }
    }

    private fun readMethod(root: View): String {
        return when {
            root.findViewById<Chip>(R.id.method_chuantong).isChecked ->
                getString(R.string.trip_method_chuantong)
            root.findViewById<Chip>(R.id.method_luya).isChecked ->
                getString(R.string.trip_method_luya)
            else -> getString(R.string.trip_method_taidiao)
        }
    }

    private fun readRigOutcome(root: View): String {
        return when {
            root.findViewById<Chip>(R.id.outcome_sub_break).isChecked -> ""
            root.findViewById<Chip>(R.id.outcome_main_break).isChecked -> ""
            root.findViewById<Chip>(R.id.outcome_unhook).isChecked -> ""
            else -> ""
        }
    }

    private fun save(status: String, root: View) {
        val selectedSpot = selectedSpotIndex.takeIf { it >= 0 }?.let { spots.getOrNull(it) }
        val spotName = if (selectedSpotIndex >= 0) {
            spots.getOrNull(selectedSpotIndex)?.name.orEmpty()
        } else ""
        val duration = durationInput.text?.toString()?.trim()?.toIntOrNull()?.coerceIn(1, 48 * 60)
            ?: 120
        val rigPlan = selectedRigIndex.takeIf { it >= 0 }?.let { rigPlans.getOrNull(it) }
        val date = loadedTrip?.dateMillis?.takeIf { it > 0 } ?: System.currentTimeMillis()
        val method = readMethod(root)
        val bait = root.findViewById<TextInputEditText>(R.id.bait).text.toString()
        val period = root.findViewById<MaterialAutoCompleteTextView>(R.id.period)
            .text?.toString().orEmpty()
        val wind = root.findViewById<MaterialAutoCompleteTextView>(R.id.wind)
            .text?.toString().orEmpty()
        val waterState = root.findViewById<MaterialAutoCompleteTextView>(R.id.water_state)
            .text?.toString().orEmpty()
        val floatSignal = root.findViewById<MaterialAutoCompleteTextView>(R.id.float_signal)
            .text?.toString().orEmpty()
        val recipe = selectedRecipeIndex.takeIf { it >= 0 }?.let { recipes.getOrNull(it) }
        val reviewNote = root.findViewById<TextInputEditText>(R.id.review_note).text.toString()

        val parsedCatches = buildList {
            for (i in 0 until catchesContainer.childCount) {
                val row = catchesContainer.getChildAt(i)
                val speciesRaw = row.findViewById<TextInputEditText>(R.id.species).text.toString().trim()
                val photoPath = row.tag as? String
                // Rows with neither a species nor a photo are skipped.
                if (speciesRaw.isBlank() && photoPath.isNullOrBlank()) continue
                val parsedCount = row.findViewById<TextInputEditText>(R.id.count)
                    .text.toString().toIntOrNull() ?: 1
                val totalWeight = row.findViewById<TextInputEditText>(R.id.weight)
                    .text.toString().toDoubleOrNull()
                val singleWeight = row.findViewById<TextInputEditText>(R.id.single_weight)
                    .text.toString().toDoubleOrNull()
                add(
                    CatchEntity(
                        tripId = 0,
                        species = speciesRaw.ifBlank { "" },
                        count = parsedCount.coerceAtLeast(1),
                        totalWeightKg = totalWeight ?: singleWeight?.times(parsedCount.coerceAtLeast(1)),
                        singleWeightKg = singleWeight,
                        released = row.findViewById<SwitchMaterial>(R.id.released).isChecked,
                        photoPath = photoPath,
                    ),
                )
            }
        }

        // An edited trip keeps the gear score and memo it was first saved with.
        val loaded = loadedTrip
        val trip = TripEntity(
            id = tripId,
            dateMillis = date,
            durationMinutes = duration,
            spotId = selectedSpot?.id,
            spotNameSnapshot = spotName,
            method = method,
            bait = bait,
            weather = "",
            note = "",
            timePeriod = period,
            wind = wind,
            waterState = waterState,
            floatSignal = floatSignal,
            recipeId = recipe?.id,
            rigPlanId = rigPlan?.id,
            rigOutcome = if (rigPlan != null) readRigOutcome(root) else "",
            status = status,
            reviewNote = reviewNote,
            gearScore = if (loaded != null) loaded.gearScore else JournalPrefs.getLastGearIndexScore().takeIf { it > 0 },
            memo = loaded?.memo ?: listOf(
                JournalPrefs.getMemoSeason(),
                JournalPrefs.getMemoTime(),
                JournalPrefs.getMemoWater(),
            ).joinToString("/"),
        )

        // A second tap before finish would save the trip again.
        btnSaveEnded.isEnabled = false
        btnSaveDraft.isEnabled = false
        lifecycleScope.launch {
            journalRepository().saveTrip(trip, parsedCatches)
            Toast.makeText(this@TripEditorActivity, R.string.trip_saved, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private val periods = listOf("", "", "", "", "", "")
    private val winds = listOf("", "", "")
    private val waterStates = listOf("", "", "")
    private val floatSignals = listOf("", "", "", "", "")

    companion object {
        private const val EXTRA_TRIP_ID = "trip_id"
        private const val EXTRA_SPECIES = "species"
        private const val EXTRA_SPOT_ID = "spot_id"
        private const val EXTRA_RIG_PLAN_ID = ""
        private const val EXTRA_START_STEP = "start_step"
        private const val EXTRA_AUTO_PICK_PHOTO = "auto_pick_photo"

        fun intent(
            context: Context,
            tripId: Long = 0,
            presetSpecies: String? = null,
            spotId: Long = 0,
            rigPlanId: Long = 0,
            startStep: Int = 1,
            autoPickPhoto: Boolean = false,
        ): Intent {
            return Intent(context, TripEditorActivity::class.java).apply {
                putExtra(EXTRA_TRIP_ID, tripId)
                putExtra(EXTRA_SPECIES, presetSpecies)
                putExtra(EXTRA_SPOT_ID, spotId)
                putExtra(EXTRA_RIG_PLAN_ID, rigPlanId)
                putExtra(EXTRA_START_STEP, startStep)
                putExtra(EXTRA_AUTO_PICK_PHOTO, autoPickPhoto)
            }
        }
    }
}
