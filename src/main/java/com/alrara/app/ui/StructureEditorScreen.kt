/*
 * Draws an editor for one tournament structure: a top bar with back and save, cards that step the
 * round time, the round count and a step multiplier, a scrolling list of rounds, and dialogs for
 * editing one round and for confirming unsaved changes. Every edit goes straight to an
 * AppViewModel call, and the screen redraws from the next UiState. Locally the screen keeps only
 * which round's dialog is open and whether the unsaved-changes prompt shows. Back presses and
 * horizontal swipes both go through handleBack, which closes one layer per call. All sizes come
 * from an EditorScale chosen from the screen's width and height.
 */
package com.alrara.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.alrara.app.AppViewModel
import com.alrara.app.TutorialStep
import com.alrara.app.UiState
import com.alrara.app.data.BlindLevel
import com.alrara.app.data.CHIP_STEPS
import com.alrara.app.data.TournamentStructure
import com.alrara.app.data.formatChips
import com.alrara.app.data.normalizeStep
import com.alrara.app.data.stepToward
import com.alrara.app.ui.theme.bodyFont
import com.alrara.app.ui.theme.headingFont
import com.alrara.app.ui.theme.night
import com.alrara.app.ui.theme.panel
import com.alrara.app.ui.theme.purple
import com.alrara.app.ui.theme.rose
import com.alrara.app.ui.theme.textDim
import com.alrara.app.ui.theme.textMain

@Composable
fun StructureEditorScreen(state: UiState, viewModel: AppViewModel) {
    // Nothing is drawn unless a structure is being edited, so every call below can rely on ts
    // being non-null.
    val ts = state.editingStructure ?: return
    // The value is -1 when the edited structure is not the one in play; no row index is negative,
    // so no row is marked as running.
    val runningIdx = if (ts.id == state.activeStructureId) state.levelIndex else -1

    // An empty level list falls back to step 1. The normalized result is what StepCard compares
    // against each CHIP_STEPS entry to pick the highlighted chip.
    val firstStep = ts.levels.firstOrNull()?.step ?: 1
    val defaultStep = normalizeStep(firstStep)

    // The MutableState holders are kept beside the delegated vars because handleBack needs the
    // holders themselves in order to read and write them later.
    val editIndexState = remember { mutableStateOf<Int?>(null) }
    var editIndex by editIndexState
    val unsavedPromptState = remember { mutableStateOf(false) }
    var unsavedPrompt by unsavedPromptState

    // Keyed on state and viewModel only, so handleBack reads and clears the current editIndex and
    // unsavedPrompt through their states rather than values captured when the lambda was built.
    val requestLeave: () -> Unit = remember(state, viewModel) {
        { handleBack(state, viewModel, editIndexState, unsavedPromptState) }
    }
    // The system back press uses the same path as the back icon and the swipe, so all three leave
    // the screen the same way.
    BackHandler { requestLeave() }

    // Phones are told apart by their smallest screen width.
    val cfg = LocalConfiguration.current
    // For example, a device whose smallest width is 411dp counts as a phone, and one at 800dp does
    // not.
    val isPhone = cfg.smallestScreenWidthDp < 600

    // The swipe is ignored while a round dialog is open. Otherwise it goes through requestLeave,
    // so it can raise the unsaved prompt rather than leave.
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(night)
            .onHorizontalSwipe { if (editIndex == null) requestLeave() }
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        // Compact scaling on phones and on screens shorter than 520dp.
        val compact = isPhone || maxHeight < 520.dp
        // Screens at least 600dp wide keep the full global controls even when compact.
        val expanded = maxWidth >= 600.dp
        // The first EditorScale has the compact flag set and the smaller size values; the second
        // has the regular ones.
        val scale = if (compact) EditorScale(true, 36.dp, 6.dp, 8.dp) else EditorScale(false, 44.dp, 8.dp, 12.dp)
        Column(Modifier.fillMaxSize().padding(horizontal = if (scale.compact) 10.dp else 16.dp, vertical = if (scale.compact) 6.dp else 10.dp)) {
            EditorBar(ts.name, scale, requestLeave, viewModel::saveStructureEditor)
            Spacer(Modifier.height(if (scale.compact) 8.dp else 12.dp))
            // The flag handed to GlobalControls is true for a regular scale or a width of 600dp or
            // more, and a true flag gives the single-row layout. Only a compact scale under 600dp
            // wide gets the stacked layout. For example, a 900×500dp window is compact because of
            // its height, but it still gets one row because of its width.
            GlobalControls(ts, defaultStep, scale, !scale.compact || expanded, viewModel)
            Spacer(Modifier.height(if (scale.compact) 8.dp else 12.dp))
            // weight(1f) gives the round panel all the height left after the bar and the controls,
            // so only the list scrolls.
            Column(Modifier.fillMaxWidth().weight(1f).clip(RoundedCornerShape(if (scale.compact) 12.dp else 16.dp)).background(panel)) {
                TableHeader(scale.compact)
                // Because the round count is part of every key, adding or removing a round changes
                // all keys. Compose then treats every row as a new item instead of matching it to
                // an old one.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = if (scale.compact) 8.dp else 12.dp, top = if (scale.compact) 8.dp else 0.dp, end = if (scale.compact) 8.dp else 12.dp, bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(scale.gap)
                ) {
                    // Keyed by structure id, position and round count.
                    itemsIndexed(
                        ts.levels,
                        key = { i, _ -> "${ts.id}-$i-${ts.levels.size}" }
                    ) { index, lvl ->
                        LevelRow(
                            levels = ts.levels,
                            index = index,
                            level = lvl,
                            runningIndex = runningIdx,
                            scale = scale,
                            model = viewModel,
                            onEdit = { editIndex = index }
                        )
                    }
                }
            }
        }

        // The value is copied to a local so it can be smart-cast. If the index now lies past the
        // list, for example after the round count was lowered, edited is null and no dialog is
        // drawn, while editIndex keeps its value until a back press clears it.
        val idx = editIndex
        val edited = idx?.let { ts.levels.getOrNull(it) }
        if (idx != null && edited != null) {
            // The last remaining round cannot be deleted; with one level the delete button is not
            // shown at all.
            val canRemove = ts.levels.size > 1
            // True while the tutorial explains round editing with this dialog open.
            val tutorialActive = state.tutorialStep == TutorialStep.ExplainRoundEdit && state.tutorialRoundDialogOpen
            // The dismiss, save and delete callbacks each close the dialog locally and tell the
            // view model it is closed, so the tutorial's dialog flag stays in step with the
            // screen.
            RoundEditDialog(
                idx,
                edited,
                canRemove,
                scale,
                tutorialActive,
                viewModel::skipTutorial,
                { editIndex = null; viewModel.setTutorialRoundDialogOpen(false) },
                { small, time, ante ->
                    viewModel.setLevelBlinds(idx, small, time, ante)
                    // The dialog closes only after the blinds are handed to the view model, so the
                    // new values are stored before the dialog state is cleared.
                    editIndex = null
                    viewModel.setTutorialRoundDialogOpen(false)
                },
                {
                    // idx was captured when this lambda was built, so the delete hits the round
                    // whose dialog was open even though the list shrinks.
                    viewModel.removeLevel(idx)
                    editIndex = null
                    viewModel.setTutorialRoundDialogOpen(false)
                }
            )
        }

        // Dismissing only hides the prompt and keeps the edits; save and discard go directly to
        // the view model.
        if (unsavedPrompt) {
            UnsavedChangesDialog(
                onDismiss = { unsavedPrompt = false },
                onDiscard = viewModel::discardStructureEditor,
                onSave = viewModel::saveStructureEditor
            )
        }
    }
}

/**
 * These accessors read and write the holders passed in, which lets handleBack work on the live
 * state rather than on a snapshot.
 */
private fun editIndex(state: MutableState<Int?>): Int? = state.value

private fun setEditIndex(state: MutableState<Int?>, index: Int?) {
    state.value = index
}

private fun showUnsavedPrompt(state: MutableState<Boolean>): Boolean = state.value

private fun setShowUnsavedPrompt(state: MutableState<Boolean>, show: Boolean) {
    state.value = show
}

/**
 * Each back press clears only one layer, innermost first: an open round dialog, then the
 * unsaved-changes prompt. Only after both are clear does it ask about edits or leave.
 */
private fun handleBack(
    uiState: UiState,
    model: AppViewModel,
    editIndexState: MutableState<Int?>,
    unsavedPromptState: MutableState<Boolean>
) {
    if (editIndex(editIndexState) != null) {
        setEditIndex(editIndexState, null)
    } else if (showUnsavedPrompt(unsavedPromptState)) {
        setShowUnsavedPrompt(unsavedPromptState, false)
    } else if (uiState.structureEditorDirty) {
        setShowUnsavedPrompt(unsavedPromptState, true)
    } else {
        // Keine Änderungen -> direkt verwerfen, ohne Rückfrage.
        model.discardStructureEditor()
    }
}

/**
 * Confirmation is ignored while a round dialog is open, so it cannot act over an unfinished
 * round edit.
 */
private fun invokeIfNoRoundOpen(onConfirm: () -> Unit, state: MutableState<Int?>) {
    if (editIndex(state) == null) onConfirm()
}

@Composable
private fun EditorBar(
    title: String,
    scale: EditorScale,
    onBack: () -> Unit,
    onSave: () -> Unit,
) {
    // The back icon sits at the start of the Box, the title in the centre and the save icon at the
    // end, all layered in one Box rather than laid out in a Row.
    Box(Modifier.fillMaxWidth()) {
        CircleIcon(
            icon = Icons.AutoMirrored.Filled.ArrowBack, desc = "Zurück",
            size = scale.icon, onClick = onBack
        )
        // Zentriert
        Column(
            Modifier
                .align(Alignment.Center)
                .padding(horizontal = 52.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 52dp horizontal padding on the title column keeps a long title from running
            // under the icons at either edge.
            Text(
                title,
                color = textMain, fontSize = if (scale.compact) 18.sp else 22.sp,
                fontFamily = headingFont
            )
            // The subtitle is dropped in compact mode to save height.
            if (!scale.compact) {
                Text(
                    "Struktur bearbeiten", color = textDim, fontSize = 12.sp,
                    fontFamily = bodyFont
                )
            }
        }
        // The save icon carries a tutorial anchor so the tutorial can point at it.
        Box(Modifier.align(Alignment.CenterEnd)) {
            CircleIcon(
                icon = Icons.Filled.Save,
                desc = "Speichern",
                tint = purple,
                size = scale.icon,
                modifier = Modifier.tutorialAnchor("editor-save"),
                onClick = onSave
            )
        }
    }
}

// Round time and round count steppers plus the step card. The compact layout puts all
// three side by side in one row; otherwise the step card spans the full width below.
@Composable
private fun GlobalControls(
    structure: TournamentStructure,
    step: Int,
    scale: EditorScale,
    compact: Boolean,
    model: AppViewModel,
) {
    // Both branches use the same stepper callbacks; only the arrangement differs.
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(scale.gap)) {
        // Stacked layout: two equal steppers in one row, then the step card at full width.
        if (!compact) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(scale.gap),
                verticalAlignment = Alignment.Top,
            ) {
                KpiStepper(
                    label = "Rundenzeit",
                    value = "${structure.defaultMinutes} min",
                    scale = scale,
                    modifier = Modifier.weight(1f).tutorialAnchor("editor-time"),
                    onDecrease = { model.bumpRoundMinutes(false) },
                    onIncrease = { model.bumpRoundMinutes(true) },
                )
                KpiStepper(
                    label = "Runden",
                    value = "${structure.levels.size}",
                    scale = scale,
                    modifier = Modifier.weight(1f).tutorialAnchor("editor-rounds"),
                    onDecrease = { model.bumpRoundCount(false) },
                    onIncrease = { model.bumpRoundCount(true) },
                )
            }
            // Here the step card spans the whole width, so each chip gets more room.
            StepCard(step, scale, model, Modifier.fillMaxWidth().tutorialAnchor("editor-step"))
        } else {
            // Single-row layout with a fixed 12dp spacing. The weights 1, 1 and 1.2 give each
            // stepper 1/3.2 = 31.25% of the row and the step card 37.5%.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                KpiStepper(
                    label = "Rundenzeit",
                    value = "${structure.defaultMinutes} min",
                    scale = scale,
                    modifier = Modifier.weight(1f).tutorialAnchor("editor-time"),
                    onDecrease = { model.bumpRoundMinutes(false) },
                    onIncrease = { model.bumpRoundMinutes(true) },
                )
                KpiStepper(
                    label = "Runden",
                    value = "${structure.levels.size}",
                    scale = scale,
                    modifier = Modifier.weight(1f).tutorialAnchor("editor-rounds"),
                    onDecrease = { model.bumpRoundCount(false) },
                    onIncrease = { model.bumpRoundCount(true) },
                )
                StepCard(
                    selectedStep = step,
                    scale = scale,
                    model = model,
                    modifier = Modifier.weight(1.2f).tutorialAnchor("editor-step"),
                )
            }
        }
    }
}

@Composable
private fun KpiStepper(
    label: String,
    value: String,
    scale: EditorScale,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The card's corner radius and padding follow the scale, matching StepCard so the cards line
    // up in one row.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(if (scale.compact) 12.dp else 16.dp))
            .background(panel)
            .padding(scale.pad),
    ) {
        Text(
            label,
            color = textDim,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = bodyFont,
        )
        Spacer(Modifier.height(if (scale.compact) 4.dp else 8.dp))
        // The value text takes weight 1 between the two buttons, so the buttons stay at the edges
        // whatever the text's length.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(scale.gap),
        ) {
            // Decrease and increase only forward to the caller; the limits and the step size are
            // handled in the view model.
            CircleIcon(Icons.Filled.Remove, "Weniger", onClick = onDecrease, size = scale.icon)
            Text(
                value,
                color = textMain,
                fontSize = if (scale.compact) 16.sp else 22.sp,
                fontFamily = headingFont,
                textAlign = TextAlign.Center,
                modifier = Modifier.weight(1f),
            )
            CircleIcon(Icons.Filled.Add, "Mehr", onClick = onIncrease, size = scale.icon)
        }
    }
}

@Composable
private fun StepCard(
    selectedStep: Int,
    scale: EditorScale,
    model: AppViewModel,
    modifier: Modifier = Modifier,
) {
    // The card has the same shape and padding as KpiStepper so both can share a row.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(if (scale.compact) 12.dp else 16.dp))
            .background(panel)
            .padding(scale.pad),
    ) {
        Text(
            "Schrittweite",
            color = textDim,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = bodyFont,
        )
        Spacer(Modifier.height(if (scale.compact) 4.dp else 8.dp))
        // Alle Schrittweiten in EINER Reihe — kein Umbruch.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(scale.gap),
        ) {
            // There is one chip per CHIP_STEPS entry, each with equal weight. A chip is
            // highlighted only when its value equals selectedStep, and tapping it sets that step
            // for the whole structure through setGlobalStep.
            for (step in CHIP_STEPS) {
                StepChip(
                    label = "${step}x",
                    selected = selectedStep == step,
                    onClick = { model.setGlobalStep(step) },
                    scale = scale,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

// Dialog for editing one round: blind and ante steppers, save and optional delete actions.

@Composable
private fun RoundEditDialog(
    index: Int,
    level: BlindLevel,
    canDelete: Boolean,
    scale: EditorScale,
    showTutorial: Boolean,
    onSkipTutorial: () -> Unit,
    onDismiss: () -> Unit,
    onSave: (Int, Int, Int) -> Unit,
    onDelete: () -> Unit,
) {
    // These are local copies of the level's values, keyed on index and level, so they reset
    // whenever a different round or a new level object arrives. Nothing reaches the view model
    // until Save is pressed.
    var sb by remember(index, level) { mutableIntStateOf(level.smallBlind) }
    var bb by remember(index, level) { mutableIntStateOf(level.bigBlind) }
    var ante by remember(index, level) { mutableIntStateOf(level.ante) }
    // Each round's own step sets how far one press of its steppers moves.
    val step = normalizeStep(level.step)

    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .widthIn(max = 480.dp)
                .clip(RoundedCornerShape(22.dp))
                .background(panel)
                .padding(20.dp),
        ) {
            Text("Runde ${index + 1}", color = textMain, fontSize = 22.sp, fontFamily = headingFont)
            Text("Small Blind, Big Blind und Ante einstellen", color = textDim, fontSize = 13.sp, fontFamily = bodyFont)

            // The coach panel appears only while the tutorial is on its round-edit step with this
            // dialog open.
            if (showTutorial) {
                Spacer(Modifier.height(12.dp))
                EditorDialogCoach(onSkipTutorial)
            }
            Spacer(Modifier.height(16.dp))

            // Raising the small blind also lifts the big blind so it never falls below it.
            DialogStepper("SB", sb) { up ->
                sb = stepToward(sb, step, up, 1)
                if (bb < sb) bb = sb
            }
            Spacer(Modifier.height(10.dp))
            // Changing BB leaves SB untouched; only an SB change pushes BB along.
            DialogStepper("BB", bb) { up -> bb = stepToward(bb, step, up, 1) }
            Spacer(Modifier.height(10.dp))
            DialogStepper("Ante", ante) { up -> ante = stepToward(ante, step, up, 0) }
            Spacer(Modifier.height(18.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The delete square takes its size from the scale's icon size plus 8dp and is
                // hidden when canDelete is false.
                if (canDelete) {
                    Box(
                        modifier = Modifier
                            .size(scale.icon + 8.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(rose.copy(alpha = 0.20f))
                            .clickable(role = Role.Button, onClick = onDelete),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Filled.Delete, contentDescription = "Runde löschen", tint = rose)
                    }
                }
                // Save sends the current local values in the order small blind, big blind, ante,
                // matching the (Int, Int, Int) parameter.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(14.dp))
                        .background(purple)
                        .clickable(role = Role.Button) { onSave(sb, bb, ante) }
                        .padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("Speichern", color = textMain, fontWeight = FontWeight.Bold, fontFamily = bodyFont)
                }
            }
        }
    }
}

// Labelled minus/plus row; onChange receives true for "more" and false for "less".
@Composable
private fun DialogStepper(label: String, value: Int, onChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            label, color = textDim, fontFamily = bodyFont, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.width(48.dp),
        )
        // The minus button sends false and the plus button sends true; the value shows through
        // formatChips.
        CircleIcon(Icons.Filled.Remove, "Weniger") { onChange(false) }
        Text(
            formatChips(value), color = textMain, fontFamily = headingFont,
            fontSize = 22.sp, textAlign = TextAlign.Center, modifier = Modifier.weight(1f),
        )
        // Neither button limits the value itself; any limit comes from the caller's stepToward
        // call.
        CircleIcon(Icons.Filled.Add, "Mehr") { onChange(true) }
    }
}

@Composable
private fun StepChip(
    label: String,
    selected: Boolean,
    scale: EditorScale,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // A chip is as tall as the scale's icon size, so it lines up with the stepper buttons. The
    // 99dp corner radius makes it a pill whatever its width.
    Box(
        modifier = modifier
            .height(scale.icon)
            .clip(RoundedCornerShape(99.dp))
            .background(if (selected) purple else night.copy(alpha = 0.55f))
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label, color = textMain, fontFamily = bodyFont,
            fontSize = if (scale.compact) 12.sp else 13.sp, fontWeight = FontWeight.SemiBold,
        )
    }
}

// Asks whether unsaved round changes should be saved before leaving the editor.
@Composable
private fun UnsavedChangesDialog(onDismiss: () -> Unit, onSave: () -> Unit, onDiscard: () -> Unit) {
    // Tapping outside or pressing back calls onDismiss, which only closes the prompt and keeps the
    // edits.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .widthIn(max = 420.dp)
                .clip(RoundedCornerShape(22.dp))
                .background(panel)
                .padding(20.dp)
        ) {
            Text("Ungespeicherte Änderungen", color = textMain, fontSize = 20.sp, fontFamily = headingFont)
            Spacer(Modifier.height(8.dp))
            Text(
                "Die Runden sind noch nicht gespeichert. Beim Zurückgehen ohne Speichern gehen die Änderungen verloren.",
                color = textDim,
                fontFamily = bodyFont
            )
            Spacer(Modifier.height(18.dp))
            // Save is the highlighted first button; Discard below it uses the dimmer background.
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(purple).clickable(role = Role.Button, onClick = onSave).padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) { Text("Speichern", color = textMain, fontWeight = FontWeight.Bold, fontFamily = bodyFont) }
            Spacer(Modifier.height(10.dp))
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(night.copy(alpha = 0.45f)).clickable(role = Role.Button, onClick = onDiscard).padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) { Text("Nicht speichern", color = textMain, fontWeight = FontWeight.SemiBold, fontFamily = bodyFont) }
        }
    }
}

// One round of the editor's list: marks the running round, and a tap opens the round's dialog.
@Composable
private fun LevelRow(
    levels: List<BlindLevel>,
    index: Int,
    level: BlindLevel,
    runningIndex: Int,
    scale: EditorScale,
    model: AppViewModel,
    onEdit: () -> Unit,
) {
    // Only the first row carries the tutorial anchor. A row is marked when its index equals
    // runningIndex, which can never match when that value is -1.
    RoundRow(
        index = index,
        level = level,
        selected = index == runningIndex,
        scale = scale,
        modifier = if (index == 0) Modifier.tutorialAnchor("editor-round") else Modifier,
        onClick = {
            onEdit()
            model.setTutorialRoundDialogOpen(true)
        },
    )
}

// Round icon button of the editor bar and the steppers.
@Composable
private fun CircleIcon(
    icon: ImageVector,
    desc: String,
    modifier: Modifier = Modifier,
    tint: Color = textMain,
    size: Dp = 44.dp,
    onClick: () -> Unit,
) {
    // When no size is given, the 44dp default applies, as in DialogStepper, which passes none.
    Box(
        modifier.size(size).clip(CircleShape).background(night.copy(alpha = 0.45f))
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, desc, tint = tint)
    }
}
