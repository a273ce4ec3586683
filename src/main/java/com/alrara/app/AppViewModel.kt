/*
 * Runs a poker-style blind clock and keeps all screen, structure, sound, look and tutorial state
 * in one immutable UiState inside a StateFlow. Each action replaces that state with copy() and
 * then saves it, either at once through persistNow or after a 250 ms debounce through persistSoon.
 * While the clock runs, the deadline is kept in endElapsed on the elapsed-realtime clock, and a
 * ticker coroutine polls it every 200 ms, writes the remaining time and moves to the next level at
 * zero. Structure edits go to the editor copy when an editor session is open; otherwise they
 * change the active structure directly. Construction order matters: restore() runs inside the
 * _state initializer, and it can set endElapsed before init starts the ticker.
 */
package com.alrara.app

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alrara.app.data.BackdropStyle
import com.alrara.app.data.FaceLooks
import com.alrara.app.data.LookTarget
import com.alrara.app.data.PersistedState
import com.alrara.app.data.SoundPlayer
import com.alrara.app.data.TableTheme
import com.alrara.app.data.TournamentStructure
import com.alrara.app.data.newUserStructure
import com.alrara.app.data.normalizeStep
import com.alrara.app.data.stepToward
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Activity-independent owner of the clock; the UI only reads state and calls the public actions.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {

    /** Elapsed-realtime deadline while running. */
    private var endElapsed: Long = 0L
    /**
     * Pending debounced save. Both persistSoon and persistNow cancel it, so only the newest
     * snapshot reaches the store.
     */
    private var persistJob: Job? = null
    /**
     * The running countdown loop, or null before the first start. It is cancelled whenever the
     * clock stops or a new loop replaces it.
     */
    private var ticker: Job? = null

    /**
     * The cast requires the Application to be AlraRaApp; any other class fails here at
     * construction.
     */
    private val store = (application as AlraRaApp).store
    private val soundPlayer = SoundPlayer(application)

    /**
     * restore() may assign endElapsed, so endElapsed must stay declared above this line. If it
     * came after, its own initializer would reset it to 0 after restore.
     */
    private val _state = MutableStateFlow(restore(store.load()))
    val state: StateFlow<UiState> = _state

    init {
        // Resumes counting when the saved state was running, including after the process was
        // recreated.
        if (_state.value.isRunning) startTicker()
    }

    // ── Screen navigation ────────────────────────────────────────────────

    fun showTimer() { _state.update { it.copy(screen = Screen.Timer, editingStructure = null) }; advanceTutorial() }
    /**
     * showTimer and showSettings both drop editingStructure, so leaving the editor this way
     * discards unsaved edits. advanceTutorial then reads the new screen.
     */
    fun showSettings() { _state.update { it.copy(screen = Screen.Settings, editingStructure = null) }; advanceTutorial() }
    /**
     * Unlike the two above, this keeps editingStructure as it is.
     */
    fun showBackgrounds() { _state.update { it.copy(screen = Screen.Backgrounds) } }

    // ── Structure editor ─────────────────────────────────────────────────

    fun openStructureEditor(id: String) {
        // An unknown id changes nothing. Edits only replace editingStructure through copy(), so
        // the list entry keeps its values until saveStructureEditor.
        val structure = _state.value.structures.firstOrNull { it.id == id } ?: return
        _state.update { it.copy(screen = Screen.StructureEditor, editingStructure = structure) }
        advanceTutorial()
    }

    fun discardStructureEditor() {
        // showSettings clears the editor copy, which is all a discard needs.
        showSettings()
    }

    /** Writes the edited copy back; editing the active structure stops the clock and resets the current level. */
    fun saveStructureEditor() {
        val edited = _state.value.editingStructure ?: return
        val isActive = edited.id == _state.value.activeStructureId
        // The ticker is stopped before the update so that no tick keeps writing remaining time
        // from the old deadline.
        if (isActive) ticker?.cancel()
        _state.update { ui ->
            val index = if (isActive) {
                // coerceAtLeast(0) keeps the range valid for an empty level list, where lastIndex
                // is -1 and coerceIn would throw. Example: levelIndex 7 with 5 edited levels gives
                // 4.
                ui.levelIndex.coerceIn(0, edited.levels.lastIndex.coerceAtLeast(0))
            } else {
                ui.levelIndex
            }
            val millis = if (isActive) {
                // The current level restarts with its full duration, e.g. 20 minutes gives
                // 1,200,000 ms. With no level at that index, the value is 0.
                edited.levels.getOrNull(index)?.let { it.durationMinutes * 60_000L } ?: 0L
            } else {
                ui.remainingMillis
            }
            ui.copy(
                screen = Screen.Settings,
                structures = ui.structures.map { if (it.id == edited.id) edited else it },
                levelIndex = index,
                remainingMillis = millis,
                isRunning = if (isActive) false else ui.isRunning,
                message = "Gespeichert: ${edited.name}",
                editingStructure = null,
            )
        }
        // Saved at once, so a crash right after saving from the editor cannot lose the edit.
        persistNow()
        advanceTutorial()
    }

    // ── Tutorial ─────────────────────────────────────────────────────────

    fun skipTutorial() = finishTutorial()

    /** Primary button of the current hint. */
    fun tutorialPrimary() {
        // Only the explanation-only hints move forward on the button. Action hints wait for
        // advanceTutorial to see the user actually perform the action.
        when (_state.value.tutorialStep) {
            TutorialStep.Welcome -> _state.update { it.copy(tutorialStep = TutorialStep.SwipeSettings) }
            TutorialStep.ExplainTime -> _state.update { it.copy(tutorialStep = TutorialStep.ExplainRounds) }
            TutorialStep.ExplainRounds -> _state.update { it.copy(tutorialStep = TutorialStep.ExplainStep) }
            TutorialStep.ExplainStep -> _state.update { it.copy(tutorialStep = TutorialStep.OpenRound) }
            TutorialStep.ExplainRoundEdit -> _state.update { it.copy(tutorialStep = TutorialStep.SaveStructure) }
            TutorialStep.Done -> finishTutorial()
            else -> Unit
        }
    }

    fun setTutorialRoundDialogOpen(open: Boolean) {
        // Opening the round dialog at OpenRound moves to ExplainRoundEdit. Closing it there
        // without editing goes back to OpenRound.
        _state.update { ui ->
            val next = when {
                open && ui.tutorialStep == TutorialStep.OpenRound -> TutorialStep.ExplainRoundEdit
                !open && ui.tutorialStep == TutorialStep.ExplainRoundEdit -> TutorialStep.OpenRound
                else -> ui.tutorialStep
            }
            ui.copy(tutorialRoundDialogOpen = open, tutorialStep = next)
        }
    }

    /** Called after key actions so the hint follows real user progress. */
    fun advanceTutorial() {
        val ui = _state.value
        // A completed or switched-off tutorial never changes step here.
        if (ui.tutorialCompleted || ui.tutorialStep == TutorialStep.Off || ui.tutorialStep == TutorialStep.Finished) {
            return
        }
        // Computed once and used by every explanation step inside the editor: leaving the editor
        // mid-tour sends the hint back to the matching outer step.
        val backFromEditor = editorTourExit(ui)
        val next = when (ui.tutorialStep) {
            // Welcome moves on only through tutorialPrimary.
            TutorialStep.Welcome -> null
            TutorialStep.SwipeSettings -> when {
                ui.screen != Screen.Settings -> null
                ui.hasStructure -> TutorialStep.OpenEditor
                else -> TutorialStep.NameAndCreate
            }
            TutorialStep.NameAndCreate -> when {
                ui.hasStructure && ui.screen == Screen.Settings -> TutorialStep.OpenEditor
                // Returning to the timer before finishing falls back to the swipe hint.
                ui.screen == Screen.Timer -> TutorialStep.SwipeSettings
                else -> null
            }
            TutorialStep.OpenEditor -> when {
                ui.screen == Screen.StructureEditor -> TutorialStep.ExplainTime
                ui.screen == Screen.Timer -> TutorialStep.SwipeSettings
                else -> null
            }
            TutorialStep.ExplainTime -> backFromEditor
            // This step waits until the edited structure has more than one level. For example,
            // setRoundCount raising the count from 1 to 2 calls advanceTutorial and moves to
            // ExplainStep.
            TutorialStep.ExplainRounds -> backFromEditor ?: run {
                if ((ui.editingStructure?.levels?.size ?: 0) > 1) TutorialStep.ExplainStep
                else null
            }
            TutorialStep.ExplainStep -> backFromEditor
            TutorialStep.OpenRound -> backFromEditor
            TutorialStep.ExplainRoundEdit -> backFromEditor
            TutorialStep.SaveStructure -> when {
                // After a save the screen is Settings, which gives ReturnTimer. If the user is
                // already on the timer, the hint skips ahead to StartClock.
                ui.screen != Screen.StructureEditor && ui.hasStructure -> {
                    if (ui.screen == Screen.Timer) TutorialStep.StartClock else TutorialStep.ReturnTimer
                }
                else -> null
            }
            TutorialStep.ReturnTimer -> when {
                ui.screen == Screen.Timer -> TutorialStep.StartClock
                else -> null
            }
            // toggleRunning calls advanceTutorial after resume, so starting the clock reaches
            // Done.
            TutorialStep.StartClock -> if (ui.isRunning) TutorialStep.Done else null
            else -> null
        }
        // A null result keeps the current step.
        if (next != null) _state.update { it.copy(tutorialStep = next) }
    }

    /**
     * Returns null while the editor is open. It also returns null on any screen not matched here,
     * such as Backgrounds, or Settings without a structure.
     */
    private fun editorTourExit(ui: UiState): TutorialStep? = when {
        ui.screen != Screen.StructureEditor -> if (ui.screen == Screen.Settings && ui.hasStructure) {
            TutorialStep.ReturnTimer
        } else if (ui.screen == Screen.Timer) {
            TutorialStep.SwipeSettings
        } else null
        else -> null
    }

    private fun finishTutorial() {
        _state.update {
            it.copy(
                tutorialStep = TutorialStep.Off,
                tutorialCompleted = true,
            )
        }
        // Saved at once, so the next restore sees tutorialCompleted as true and starts with the
        // tutorial Off.
        persistNow()
    }

    /**
     * Clears the one-shot text that toast and the save, load and delete actions set.
     */
    fun dismissMessage() = _state.update { it.copy(message = null) }

    // ── Customization ────────────────────────────────────────────────────

    fun openLookEditor(target: LookTarget) =
        _state.update { it.copy(editingLook = target) }

    fun closeLookEditor() = _state.update { it.copy(editingLook = null) }

    fun setLookColor(target: LookTarget, color: Long) {
        _state.update {
            // Only the color of the chosen target changes, and the save is debounced.
            it.copy(faceLooks = it.faceLooks.update(target, it.faceLooks[target].copy(color = color)))
        }
        persistSoon()
    }

    fun bumpLookSize(target: LookTarget, up: Boolean) {
        val current = _state.value.faceLooks[target]
        // Sizes change by 4 sp. TIMER is kept within 24–140 and other targets within 36–180.
        // Example: TIMER at 138 stepped up gives 142, clamped to 140.
        val delta = if (up) 4f else -4f
        val min = if (target == LookTarget.TIMER) 24f else 36f
        val max = if (target == LookTarget.TIMER) 140f else 180f
        val next = (current.sizeSp + delta).coerceIn(min, max)
        _state.update {
            it.copy(faceLooks = it.faceLooks.update(target, current.copy(sizeSp = next)))
        }
        persistSoon()
    }

    // ── Timer controls ───────────────────────────────────────────────────

    fun toggleRunning() {
        val ui = _state.value
        // Without a structure there is no clock to start or stop.
        if (!ui.hasStructure) return
        if (ui.isRunning) pause() else resume()
        // Lets the StartClock hint complete once the clock runs.
        advanceTutorial()
    }

    fun previousLevel() {
        if (!_state.value.hasStructure) return
        // jumpToLevel clamps the index, so at level 0 this restarts level 0 with its full time.
        // keepRunning = false always leaves the clock stopped.
        jumpToLevel(_state.value.levelIndex - 1, syncClock = true, keepRunning = false)
    }

    fun nextLevel() {
        if (!_state.value.hasStructure) return
        // On the last level the clamp keeps the index, so this just restarts that level stopped.
        jumpToLevel(_state.value.levelIndex + 1, syncClock = true, keepRunning = false)
    }

    fun restartFromStart() {
        if (!_state.value.hasStructure) return
        jumpToLevel(0, syncClock = true, keepRunning = false)
        // By now isRunning is false, so pause's clock sync leaves the fresh first-level time
        // alone. pause then saves at once, replacing jumpToLevel's debounced save.
        pause()
        toast("Blinds von vorne")
    }

    // ── Structure editing (editor or active) ─────────────────────────────

    fun setRoundMinutes(minutes: Int) {
        // The value is kept within 1–180 minutes and applied to every level, not only to the
        // default.
        val value = minutes.coerceIn(1, 180)
        // With an editor session open, only the copy changes and the clock is untouched.
        if (updateEditing { it.copy(defaultMinutes = value, levels = it.levels.map { lv -> lv.copy(durationMinutes = value) }) }) return
        updateActive { it.copy(defaultMinutes = value, levels = it.levels.map { lv -> lv.copy(durationMinutes = value) }) }
        // The current level restarts at the new full duration, e.g. 15 minutes gives 900,000 ms. A
        // running clock gets a new deadline.
        resetClockForCurrent()
    }

    fun bumpRoundMinutes(up: Boolean) {
        // The editor copy takes precedence over the active structure. With neither, nothing
        // happens. Stepping down from 1 gives 0, which setRoundMinutes raises back to 1.
        val base = _state.value.editingStructure?.defaultMinutes
            ?: _state.value.structure?.defaultMinutes ?: return
        setRoundMinutes(base + if (up) 1 else -1)
    }

    fun setRoundCount(count: Int) {
        // Counts are kept within 1–40 levels.
        val target = count.coerceIn(1, 40)
        if (updateEditing { resizeLevels(it, target) }) {
            // Only the editor path advances the tutorial, since that is where the ExplainRounds
            // hint waits for more than one level.
            advanceTutorial()
            return
        }
        updateActive { resizeLevels(it, target) }
        // Shrinking can leave the current index past the end. Example: index 9 with the count set
        // to 6 gives 5. Remaining time is not reset.
        _state.update {
            val last = it.structure?.levels?.lastIndex ?: 0
            it.copy(levelIndex = it.levelIndex.coerceAtMost(last))
        }
        persistSoon()
    }

    fun bumpRoundCount(up: Boolean) {
        val current = _state.value.editingStructure?.levels?.size
            ?: _state.value.structure?.levels?.size ?: return
        setRoundCount(current + if (up) 1 else -1)
    }

    fun removeLevel(index: Int) {
        // The index is checked against the same list, editor copy first, that the change will be
        // applied to.
        val levels = _state.value.editingStructure?.levels
            ?: _state.value.structure?.levels ?: return
        // The last remaining level cannot be removed, and an out-of-range index does nothing.
        if (levels.size <= 1 || index !in levels.indices) return
        if (updateEditing {
                it.copy(levels = it.levels.filterIndexed { i, _ -> i != index })
            }
        ) return
        updateActive { it.copy(levels = it.levels.filterIndexed { i, _ -> i != index }) }
        _state.update {
            // Removing an earlier level moves the current one down by one, so it stays current.
            val last = it.structure?.levels?.lastIndex ?: 0
            val current = if (index < it.levelIndex) it.levelIndex - 1 else it.levelIndex
            // Removing the current level keeps the index, which now names the following level; if
            // it was the last, the clamp moves to the new last. Example: current 3, remove 1 gives
            // 2.
            it.copy(levelIndex = current.coerceAtMost(last))
        }
        persistSoon()
    }

    fun setLevelStep(index: Int, step: Int) {
        setGlobalStep(step)
    }

    fun setGlobalStep(step: Int) {
        // Stored steps go through the same normalizeStep that restore applies to loaded levels.
        // Every level gets the same step.
        val normalized = normalizeStep(step)
        if (updateEditing { structure ->
                structure.copy(
                    levels = structure.levels.map { it.copy(step = normalized) },
                )
            }
        ) {
            // In the editor, the change is only saved with saveStructureEditor; the tutorial may
            // move on.
            advanceTutorial()
            return
        }
        updateActive { structure ->
            structure.copy(
                levels = structure.levels.map { it.copy(step = normalized) },
            )
        }
        persistSoon()
    }

    /**
     * This and the next few setters change only appearance or behavior flags and save after the
     * debounce.
     */
    fun setBackdropStyle(style: BackdropStyle) {
        _state.update { it.copy(backdropStyle = style) }
        persistSoon()
    }

    fun setWipeColor(color: Long) {
        _state.update { it.copy(wipeColor = color) }
        persistSoon()
    }

    fun setTableTheme(theme: TableTheme) {
        _state.update { it.copy(tableTheme = theme) }
        persistSoon()
    }

    fun setAutoStartOnRoundChange(enabled: Boolean) {
        _state.update { it.copy(autoStartOnRoundChange = enabled) }
        persistSoon()
    }

    fun setLevelBlinds(index: Int, smallBlind: Int, bigBlind: Int, ante: Int) {
        // The inputs are clamped so that small ≥ 1, big ≥ small and ante ≥ 0. Example: (50, 20,
        // -5) becomes (50, 50, 0).
        val sb = smallBlind.coerceAtLeast(1)
        val bb = bigBlind.coerceAtLeast(sb)
        val an = ante.coerceAtLeast(0)
        // An index outside the list matches no level, so the structure is left as it was.
        if (updateEditing { structure ->
                structure.copy(
                    levels = structure.levels.mapIndexed { i, level ->
                        if (i != index) level else level.copy(
                            smallBlind = sb,
                            bigBlind = bb,
                            ante = an,
                        )
                    },
                )
            }
        ) {
            // Editing a round's blinds during ExplainRoundEdit jumps the tutorial straight to the
            // save hint.
            if (_state.value.tutorialStep == TutorialStep.ExplainRoundEdit) {
                _state.update { it.copy(tutorialStep = TutorialStep.SaveStructure) }
            }
            return
        }
        updateActive { structure ->
            structure.copy(
                levels = structure.levels.mapIndexed { i, level ->
                    if (i != index) level else level.copy(
                        smallBlind = sb,
                        bigBlind = bb,
                        ante = an,
                    )
                },
            )
        }
        persistSoon()
    }

    /** Step a single blind one "nice" step up or down for a specific level. */
    fun adjustBlind(index: Int, field: BlindField, up: Boolean) {
        // Built once so the same change can go to either the editor copy or the active structure.
        val transform: (TournamentStructure) -> TournamentStructure = { structure ->
            structure.copy(
                levels = structure.levels.mapIndexed { i, level ->
                    if (i != index) return@mapIndexed level
                    when (field) {
                        BlindField.SMALL -> {
                            // stepToward moves by this level's step with a floor of 1. The big
                            // blind is then raised if needed, so raising the small blind can push
                            // the big blind up too.
                            val sb = stepToward(level.smallBlind, level.step, up, minimum = 1)
                            val bb = maxOf(level.bigBlind, sb)
                            level.copy(smallBlind = sb, bigBlind = bb)
                        }
                        BlindField.BIG -> {
                            // The big blind never drops below the small blind.
                            val bb = maxOf(stepToward(level.bigBlind, level.step, up, minimum = 1), level.smallBlind)
                            level.copy(bigBlind = bb)
                        }
                        BlindField.ANTE -> {
                            // The ante may reach 0 but not go below it.
                            val ante = stepToward(level.ante, level.step, up, minimum = 0)
                            level.copy(ante = ante)
                        }
                    }
                },
            )
        }
        // Editor changes are not saved here; they are saved with saveStructureEditor.
        if (updateEditing(transform)) return
        updateActive(transform)
        persistSoon()
    }

    // ── Sound ────────────────────────────────────────────────────────────

    fun setSoundEnabled(enabled: Boolean) {
        _state.update { it.copy(soundEnabled = enabled) }
        persistSoon()
    }

    fun selectSound(soundId: String) {
        _state.update { it.copy(soundId = soundId) }
        // Plays the new choice once, using the custom URI already in state.
        soundPlayer.preview(soundId, _state.value.customSoundUri)
        persistSoon()
    }

    fun setCustomSound(uri: String) {
        // A custom URI always switches the selection to the custom sound.
        _state.update { it.copy(soundId = SoundPlayer.SOUND_CUSTOM, customSoundUri = uri) }
        soundPlayer.preview(SoundPlayer.SOUND_CUSTOM, uri)
        persistSoon()
    }

    fun previewSound() {
        val ui = _state.value
        soundPlayer.preview(ui.soundId, ui.customSoundUri)
    }

    // ── Structures ─────────────────────────────────────────────────────────

    fun setSaveNameDraft(name: String) =
        _state.update { it.copy(saveNameDraft = name) }

    fun saveAsNewStructure() {
        // A blank draft falls back to a numbered name. Example: with 2 structures, the name is
        // "Struktur 3". Names may repeat.
        val name = _state.value.saveNameDraft.trim()
            .ifBlank { "Struktur ${_state.value.structures.size + 1}" }
        // levels.first() below requires newUserStructure to return at least one level.
        val blank = newUserStructure(name)
        _state.update {
            it.copy(
                structures = it.structures + blank,
                activeStructureId = blank.id,
                saveNameDraft = "",
                levelIndex = 0,
                remainingMillis = blank.levels.first().durationMinutes * 60_000L,
                isRunning = false,
                message = "Gespeichert: $name",
            )
        }
        persistNow()
        advanceTutorial()
    }

    fun renameActive(name: String) {
        // A blank name returns from renameActive without any change.
        val trimmed = name.trim().ifBlank { return }
        updateActive { it.copy(name = trimmed) }
        persistSoon()
    }

    fun loadStructure(id: String) {
        val target = _state.value.structures.firstOrNull { it.id == id } ?: return
        // Stops and saves the old clock before switching structures.
        pause()
        _state.update {
            it.copy(
                activeStructureId = target.id,
                levelIndex = 0,
                remainingMillis = target.levels.first().durationMinutes * 60_000L,
                message = "Geladen: ${target.name}",
            )
        }
        persistNow()
    }

    fun resetEverything() {
        // The ticker, the pending save and the sound are all stopped first, so none of them can
        // write or play from the old state afterwards.
        ticker?.cancel()
        persistJob?.cancel()
        soundPlayer.stop()
        // Fixed defaults with no structures. tutorialCompleted is true, so the tutorial stays off
        // after a reset.
        _state.value = UiState(
            screen = Screen.Settings,
            structures = emptyList(),
            activeStructureId = "",
            soundEnabled = true,
            soundId = SoundPlayer.SOUND_CHIME,
            customSoundUri = null,
            levelIndex = 0,
            remainingMillis = 0L,
            isRunning = false,
            saveNameDraft = "",
            message = "Alles zurückgesetzt",
            backdropStyle = BackdropStyle.NONE,
            autoStartOnRoundChange = true,
            tableTheme = TableTheme.MIDNIGHT,
            faceLooks = FaceLooks(),
            wipeColor = 0xFF000000L,
            editingStructure = null,
            tutorialCompleted = true,
            tutorialStep = TutorialStep.Off,
        )
        persistNow()
    }

    fun restartTutorial() {
        // Starts the tutorial over from Welcome on the timer screen and discards any editor copy.
        _state.update {
            it.copy(
                screen = Screen.Timer,
                editingStructure = null,
                tutorialCompleted = false,
                tutorialStep = TutorialStep.Welcome,
                tutorialRoundDialogOpen = false,
            )
        }
        persistNow()
    }

    fun deleteStructure(id: String) {
        val remaining = _state.value.structures.filter { it.id != id }
        // The active structure survives if it was not deleted; otherwise the first remaining one
        // is used; with none left, the id is empty.
        val newActive = remaining.firstOrNull { it.id == _state.value.activeStructureId }
            ?: remaining.firstOrNull()
        // The clock stops and the level goes back to 0 even when a non-active structure is
        // deleted.
        ticker?.cancel()
        // Deleting the structure open in the editor also closes the editor.
        val editingDeleted = _state.value.editingStructure?.id == id
        _state.update {
            it.copy(
                structures = remaining,
                activeStructureId = newActive?.id ?: "",
                editingStructure = if (editingDeleted) null else it.editingStructure,
                screen = if (editingDeleted) Screen.Settings else it.screen,
                levelIndex = 0,
                remainingMillis = newActive?.levels?.first()?.durationMinutes?.times(60_000L) ?: 0L,
                isRunning = false,
                message = "Struktur gelöscht",
            )
        }
        persistNow()
    }

    fun catchUpIfNeeded() {
        // Only saves; snapshot computes the remaining time from the deadline, so the saved value
        // is current.
        persistNow()
    }

    // ── Internal timer engine ──────────────────────────────────────────────

    private fun pause() {
        // Must run before isRunning turns false, because syncRemainingFromClock does nothing on a
        // stopped clock.
        syncRemainingFromClock()
        ticker?.cancel()
        _state.update { it.copy(isRunning = false) }
        persistNow()
    }

    private fun resume() {
        val remaining = _state.value.remainingMillis.coerceAtLeast(0L)
        // The deadline counts from now on the monotonic clock, which ignores wall-clock changes.
        // Example: 90,000 ms left at elapsed 1,000,000 gives endElapsed 1,090,000.
        endElapsed = SystemClock.elapsedRealtime() + remaining
        _state.update { it.copy(isRunning = true) }
        startTicker()
        persistNow()
    }

    private fun startTicker() {
        // Cancels any earlier loop so only one ticker ever writes the time.
        ticker?.cancel()
        ticker = viewModelScope.launch {
            // The flag is read again on every pass, so setting isRunning to false ends the loop
            // after at most one delay.
            while (_state.value.isRunning) {
                val left = (endElapsed - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
                if (left <= 0L) {
                    // With auto-start, onLevelFinished moves the deadline forward and the loop
                    // goes on; otherwise it cancels this ticker.
                    onLevelFinished()
                } else {
                    _state.update { it.copy(remainingMillis = left) }
                }
                // The displayed time therefore trails the deadline by up to about 200 ms.
                delay(200)
            }
        }
    }

    private fun onLevelFinished() {
        val ui = _state.value
        // The sound plays for every finished level, including the last.
        if (ui.soundEnabled) soundPlayer.play(ui.soundId, ui.customSoundUri)
        if (ui.isLastLevel) {
            _state.update { it.copy(remainingMillis = 0L, isRunning = false) }
            // Cancelling from inside its own loop ends the ticker at the next delay.
            ticker?.cancel()
            toast("Letzte Runde beendet")
            persistNow()
            return
        }
        val nextIndex = ui.levelIndex + 1
        val nextLevel = ui.structure?.levels?.getOrNull(nextIndex) ?: return
        val nextMillis = nextLevel.durationMinutes * 60_000L
        val startNext = ui.autoStartOnRoundChange
        if (startNext) {
            // The next level starts its full time from now. The up to 200 ms between the deadline
            // and this tick is not carried over.
            endElapsed = SystemClock.elapsedRealtime() + nextMillis
        } else {
            ticker?.cancel()
        }
        _state.update {
            it.copy(
                levelIndex = nextIndex,
                remainingMillis = nextMillis,
                isRunning = startNext,
            )
        }
        persistNow()
    }

    /** Move to a level, optionally keeping the previous remaining time. */
    private fun jumpToLevel(index: Int, syncClock: Boolean, keepRunning: Boolean = true) {
        val structure = _state.value.structure ?: return
        if (structure.levels.isEmpty()) return
        // Out-of-range indexes are clamped, e.g. -1 gives 0 and one past the end gives the last
        // level.
        val target = index.coerceIn(0, structure.levels.lastIndex)
        val millis = if (syncClock) structure.levels[target].durationMinutes * 60_000L
            else _state.value.remainingMillis
        // Stopping cancels the ticker. A running clock that continues gets a deadline that matches
        // the new time.
        if (!keepRunning) ticker?.cancel() else if (_state.value.isRunning) {
            endElapsed = SystemClock.elapsedRealtime() + millis
        }
        _state.update {
            it.copy(
                levelIndex = target,
                remainingMillis = millis,
                isRunning = keepRunning && it.isRunning,
            )
        }
        persistSoon()
    }

    private fun resetClockForCurrent() {
        // Without a current level, nothing changes.
        val level = _state.value.level ?: return
        val millis = level.durationMinutes * 60_000L
        // While running, only the deadline matters to the ticker, so it must move as well.
        if (_state.value.isRunning) endElapsed = SystemClock.elapsedRealtime() + millis
        _state.update { it.copy(remainingMillis = millis) }
        persistSoon()
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    private fun updateActive(transform: (TournamentStructure) -> TournamentStructure) {
        _state.update { ui ->
            ui.copy(
                structures = ui.structures.map {
                    // Only the entry with the active id changes. With an empty id, no entry
                    // changes.
                    if (it.id == ui.activeStructureId) transform(it) else it
                },
            )
        }
    }

    /** Returns true when an editor session was active (caller must skip active update). */
    private fun updateEditing(transform: (TournamentStructure) -> TournamentStructure): Boolean {
        // Returns false when no editor session is open, so the caller falls through to the active
        // structure.
        val editing = _state.value.editingStructure ?: return false
        _state.update { it.copy(editingStructure = transform(editing)) }
        return true
    }

    /** Adds levels by doubling the last one's blinds, or trims from the end, until [target] levels remain. */
    private fun resizeLevels(structure: TournamentStructure, target: Int): TournamentStructure {
        val levels = structure.levels.toMutableList()
        while (levels.size < target) {
            // last() requires at least one level whenever levels must be added.
            val prev = levels.last()
            // Keep the doubling rhythm going.
            val sb = (prev.smallBlind * 2).coerceAtLeast(prev.smallBlind + 5)
            val bb = (prev.bigBlind * 2).coerceAtLeast(prev.bigBlind + 10)
            levels.add(
                prev.copy(
                    smallBlind = sb,
                    bigBlind = bb,
                    ante = if (prev.ante > 0) prev.ante * 2 else 0,
                    durationMinutes = structure.defaultMinutes,
                    step = prev.step,
                ),
            )
        }
        // Trimming always removes levels from the end.
        while (levels.size > target) levels.removeAt(levels.lastIndex)
        return structure.copy(levels = levels)
    }

    private fun syncRemainingFromClock() {
        // A stopped clock's remainingMillis is already exact, so only a running one is read from
        // the deadline.
        if (_state.value.isRunning) {
            val left = (endElapsed - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
            _state.update { it.copy(remainingMillis = left) }
        }
    }

    private fun restore(saved: PersistedState): UiState {
        // With no saved structures, state starts empty and stopped. A missing tutorial flag counts
        // as not done, so a fresh install starts at Welcome.
        if (saved.structures.isEmpty()) {
            return UiState(
                structures = emptyList(),
                activeStructureId = "",
                soundEnabled = saved.soundEnabled,
                soundId = saved.soundId,
                customSoundUri = saved.customSoundUri,
                levelIndex = 0,
                remainingMillis = 0L,
                isRunning = false,
                backdropStyle = BackdropStyle.fromId(saved.backdropStyle),
                autoStartOnRoundChange = saved.autoStartOnRoundChange ?: true,
                tableTheme = TableTheme.fromId(saved.tableTheme),
                faceLooks = saved.faceLooks ?: FaceLooks(),
                wipeColor = saved.wipeColor ?: 0xFF000000L,
                tutorialCompleted = saved.tutorialCompleted ?: false,
                tutorialStep = if (saved.tutorialCompleted == true) TutorialStep.Off
                else TutorialStep.Welcome,
                tutorialRoundDialogOpen = false,
            )
        }
        // Loaded steps get the same normalization as newly set ones.
        val normalizedStructures = saved.structures.map { structure ->
            structure.copy(
                levels = structure.levels.map { level ->
                    level.copy(step = normalizeStep(level.step))
                },
            )
        }
        // If the saved active id no longer exists, the first structure becomes active.
        val active = normalizedStructures.firstOrNull { it.id == saved.activeStructureId }
            ?: normalizedStructures.first()
        var index = saved.levelIndex.coerceIn(0, active.levels.lastIndex)
        // If no remaining time was saved, the current level starts at its full duration.
        var remaining = saved.remainingMillis ?: active.levels[index].durationMinutes * 60_000L
        var running = saved.isRunning
        val autoStart = saved.autoStartOnRoundChange ?: true

        // Account for the wall-clock time that passed while the app was gone.
        if (running && saved.savedAtWallClock > 0L) {
            // Wall time is used because elapsed realtime restarts on reboot. Example with
            // auto-start, three 10-minute levels, index 0, 120,000 ms left and 900,000 ms away:
            // -780,000 gives index 1, then -180,000 gives index 2 with 420,000 ms, still running.
            val pausedMs = System.currentTimeMillis() - saved.savedAtWallClock
            remaining -= pausedMs
            if (autoStart) {
                while (remaining <= 0 && index < active.levels.lastIndex) {
                    index++
                    remaining += active.levels[index].durationMinutes * 60_000L
                }
                // When the last level has run out as well, the clock stops at 0.
                if (remaining < 0) { running = false; remaining = 0 }
            } else if (remaining <= 0) {
                // Without auto-start, at most one level is skipped, and that level is restored
                // stopped at its full time; on the last level, 0 remains.
                remaining = if (index < active.levels.lastIndex) {
                    index++
                    active.levels[index].durationMinutes * 60_000L
                } else {
                    0L
                }
                running = false
            }
        }
        remaining = remaining.coerceAtLeast(0L)
        // Sets the live deadline during construction, before init starts the ticker.
        if (running) endElapsed = SystemClock.elapsedRealtime() + remaining

        // Here a missing tutorial flag counts as completed, unlike the empty-structure branch
        // above.
        return UiState(
            structures = normalizedStructures,
            activeStructureId = active.id,
            levelIndex = index,
            remainingMillis = remaining,
            isRunning = running,
            soundEnabled = saved.soundEnabled,
            soundId = saved.soundId,
            customSoundUri = saved.customSoundUri,
            backdropStyle = BackdropStyle.fromId(saved.backdropStyle),
            autoStartOnRoundChange = autoStart,
            tableTheme = TableTheme.fromId(saved.tableTheme),
            faceLooks = saved.faceLooks ?: FaceLooks(),
            wipeColor = saved.wipeColor ?: 0xFF000000L,
            tutorialCompleted = saved.tutorialCompleted ?: true,
            tutorialStep = if (saved.tutorialCompleted == false) TutorialStep.Welcome
            else TutorialStep.Off,
            tutorialRoundDialogOpen = false,
        )
    }

    private fun snapshot(): PersistedState {
        val ui = _state.value
        // A running clock is read from the deadline, not from the last tick, which may be up to
        // 200 ms old.
        val remaining = if (ui.isRunning) {
            (endElapsed - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
        } else {
            ui.remainingMillis
        }
        // The wall-clock stamp lets restore subtract the time the app was away.
        return PersistedState(
            structures = ui.structures,
            activeStructureId = ui.activeStructureId,
            soundEnabled = ui.soundEnabled,
            soundId = ui.soundId,
            customSoundUri = ui.customSoundUri,
            levelIndex = ui.levelIndex,
            remainingMillis = remaining,
            isRunning = ui.isRunning,
            savedAtWallClock = System.currentTimeMillis(),
            backdropStyle = ui.backdropStyle.id,
            autoStartOnRoundChange = ui.autoStartOnRoundChange,
            tableTheme = ui.tableTheme.id,
            faceLooks = ui.faceLooks,
            wipeColor = ui.wipeColor,
            tutorialCompleted = ui.tutorialCompleted,
        )
    }

    private fun persistSoon() {
        // Each call restarts the 250 ms wait, so a burst of changes produces one save, and the
        // snapshot is taken when that save runs.
        persistJob?.cancel()
        persistJob = viewModelScope.launch {
            delay(250)
            store.save(snapshot())
        }
    }

    private fun persistNow() {
        // The immediate snapshot supersedes any pending debounced one.
        persistJob?.cancel()
        store.save(snapshot())
    }

    private fun toast(text: String) {
        // Only sets message; it stays until dismissMessage or the next action that sets one.
        _state.update { it.copy(message = text) }
    }

    override fun onCleared() {
        // A final save keeps isRunning and the wall-clock stamp, so restore can catch up on the
        // time that passed.
        persistNow()
        soundPlayer.release()
        super.onCleared()
    }
}
