package com.alrara.app

import com.alrara.app.data.BackdropStyle
import com.alrara.app.data.BlindLevel
import com.alrara.app.data.FaceLooks
import com.alrara.app.data.LookTarget
import com.alrara.app.data.TableTheme
import com.alrara.app.data.TournamentStructure

/** Everything the UI needs in one snapshot. */
data class UiState(
    val screen: Screen = Screen.Timer,
    val structures: List<TournamentStructure>,
    val activeStructureId: String,
    val soundEnabled: Boolean,
    /** Active countdown sound id. */
    val soundId: String,
    /** Uri string of the custom sound file, or null. */
    val customSoundUri: String?,
    val levelIndex: Int,
    val remainingMillis: Long,
    val isRunning: Boolean,
    val saveNameDraft: String = "",
    /** One-shot message to show to the user, or null. */
    val message: String? = null,
    /** Which motif of the background is shown. */
    val backdropStyle: BackdropStyle = BackdropStyle.NONE,
    /** Whether the clock auto-starts when the round changes. */
    val autoStartOnRoundChange: Boolean = true,
    /** Which artwork the "Table" face uses. */
    val tableTheme: TableTheme = TableTheme.FELT,
    /** The face artworks. */
    val faceLooks: FaceLooks = FaceLooks(),
    /** The look currently being adjusted in the style dialog, or null. */
    val editingLook: LookTarget? = null,
    /** The wipe colour, as 0xAARRGGBB. */
    val wipeColor: Long = 0xFF000000,
    /**
     * In-progress edits to a structure on the [Screen.StructureEditor] — a buffer of
     * edits the screen works on and then either saves back or discards.
     */
    val editingStructure: TournamentStructure? = null,
    /** True once the first-run walkthrough has been finished or skipped. */
    val tutorialCompleted: Boolean = false,
    /** Where the walkthrough is, when it's running ([TutorialStep.Off] otherwise). */
    val tutorialStep: TutorialStep = TutorialStep.Off,
    /** True while a round dialog of the structure editor is open; the tutorial follows it. */
    val tutorialRoundDialogOpen: Boolean = false,
) {
    val hasStructure: Boolean get() = structures.isNotEmpty() && structure != null

    /**
     * Falls back to the first structure when activeStructureId matches none; null only for an
     * empty list.
     */
    val structure: TournamentStructure?
        get() = structures.firstOrNull { it.id == activeStructureId } ?: structures.firstOrNull()

    /**
     * An out-of-range levelIndex shows the first level rather than nothing, while nextLevel and
     * upcoming do not fall back, so they can be empty then.
     */
    val level: BlindLevel?
        get() = structure?.levels?.let { it.getOrNull(levelIndex) ?: it.firstOrNull() }

    val nextLevel: BlindLevel?
        get() = structure?.levels?.getOrNull(levelIndex + 1)

    val upcoming: List<BlindLevel>
        get() = structure?.levels?.drop(levelIndex + 1)?.take(2) ?: emptyList()

    /** Fraction of the current level's time still remaining (1f → 0f). */
    val progress: Float
        get() {
            val current = level ?: return 1f
            // Durations under one minute count as one, so the division never hits zero; 0 minutes
            // with 30_000 ms left gives 0.5.
            val totalMillis = current.durationMinutes.coerceAtLeast(1) * 60_000L
            // Clamped so remainingMillis above the level length or below zero still yields 1f or
            // 0f.
            return (remainingMillis.toFloat() / totalMillis).coerceIn(0f, 1f)
        }

    /**
     * No structure reads as the last level, and an empty level list (lastIndex -1) does too.
     */
    val isLastLevel: Boolean
        get() = (structure?.levels?.let { levelIndex >= it.lastIndex }) ?: true

    /**
     * True when the editing buffer holds edits not yet saved, or a structure
     * that isn't stored yet.
     */
    val structureEditorDirty: Boolean
        get() {
            val edited = editingStructure ?: return false
            // A buffer whose id isn't stored counts as dirty even when unchanged.
            val stored = structures.firstOrNull { it.id == edited.id } ?: return true
            return edited != stored
        }

}
