package com.alrara.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.alrara.app.AppViewModel
import com.alrara.app.TutorialStep
import com.alrara.app.UiState
import com.alrara.app.data.normalizeStep
import com.alrara.app.ui.theme.Night
import com.alrara.app.ui.theme.Panel

@Composable
fun StructureEditorScreen(state: UiState, viewModel: AppViewModel) {
    // Nothing is drawn when no structure is being edited.
    val ts = state.editingStructure ?: return
    // -1 matches no row, so no round is marked as running when the structure being edited is not
    // the active one.
    val runningIdx = if (ts.id == state.activeStructureId) state.levelIndex else -1

    // An empty structure falls back to step 1 before normalizing.
    val firstStep = ts.levels.firstOrNull()?.step ?: 1
    val defaultStep = normalizeStep(firstStep)

    var editIndex by remember { mutableStateOf<Int?>(null) }
    var unsavedPrompt by remember { mutableStateOf(false) }

    // Keyed on state and viewModel only, so the getter and setter lambdas let leaveEditor read and
    // clear the current editIndex and unsavedPrompt rather than values captured when the lambda
    // was built.
    val requestLeave: () -> Unit = remember(state, viewModel) {
        { leaveEditor(state, viewModel, { editIndex }, { editIndex = it }, { unsavedPrompt }, { unsavedPrompt = it }) }
    }
    // System back goes through the same leave check as the swipe and the bar's back action.
    BackHandler { requestLeave() }

    // Phones are told apart by their smallest screen width.
    val cfg = LocalConfiguration.current
    val isPhone = cfg.smallestScreenWidthDp < 600

    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(Night)
            .onHorizontalSwipe { if (editIndex == null) requestLeave() }
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        // Compact scaling on phones and on screens shorter than 520dp.
        val compact = isPhone || maxHeight < 520.dp
        // Screens at least 600dp wide keep the full global controls even when compact.
        val expanded = maxWidth >= 600.dp
        val scale = if (compact) EditorScale(true, 36.dp, 6.dp, 8.dp) else EditorScale(false, 44.dp, 8.dp, 12.dp)
        Column(Modifier.fillMaxSize().padding(horizontal = if (scale.compact) 10.dp else 16.dp, vertical = if (scale.compact) 6.dp else 10.dp)) {
            EditorBar(ts.name, scale, requestLeave, viewModel::saveEditingStructure)
            Spacer(Modifier.height(if (scale.compact) 8.dp else 12.dp))
            // Full controls are shown when not compact, or when compact but at least 600dp wide.
            GlobalControls(ts, defaultStep, scale, !scale.compact || expanded, viewModel)
            Spacer(Modifier.height(if (scale.compact) 8.dp else 12.dp))
            Column(Modifier.fillMaxWidth().weight(1f).clip(RoundedCornerShape(if (scale.compact) 12.dp else 16.dp)).background(Panel)) {
                TableHeader(scale.compact)
                // Adding or removing a round changes the size in every key, so all rows are
                // treated as new instead of keeping remembered state at shifted positions.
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

        // Copied into a local so it can be smart-cast, and getOrNull keeps the dialog hidden if
        // the index no longer fits the current levels.
        val idx = editIndex
        val edited = idx?.let { ts.levels.getOrNull(it) }
        if (idx != null && edited != null) {
            // The last remaining round cannot be removed.
            val canRemove = ts.levels.size > 1
            // True while the tutorial explains round editing with this dialog open.
            val tutorialActive = state.tutorialStep == TutorialStep.ExplainRoundEdit && state.tutorialRoundDialogOpen
            RoundEditDialog(
                idx,
                edited,
                canRemove,
                scale,
                tutorialActive,
                viewModel::advanceTutorial,
                { editIndex = null; viewModel.tutorialRoundDialogOpen = false },
                { small, time, ante ->
                    viewModel.setLevelBlinds(idx, small, time, ante)
                    // Every way of closing the dialog also clears the tutorial's dialog-open flag.
                    editIndex = null
                    viewModel.tutorialRoundDialogOpen = false
                },
                {
                    viewModel.removeLevel(idx)
                    editIndex = null
                    viewModel.tutorialRoundDialogOpen = false
                }
            )
        }

        if (unsavedPrompt) {
            UnsavedChangesDialog(
                onDismiss = { unsavedPrompt = false },
                onDiscard = viewModel::discardEditingStructure,
                onSave = viewModel::saveEditingStructure
            )
        }
    }
}
