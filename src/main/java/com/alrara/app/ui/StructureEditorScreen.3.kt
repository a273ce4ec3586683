package com.alrara.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alrara.app.AppViewModel
import com.alrara.app.data.TournamentStructure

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
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(scale.gap)) {
        if (!compact) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(scale.gap),
                verticalAlignment = Alignment.Top,
            ) {
                // Both branches use the same three anchor keys, and only one branch is composed,
                // so each key appears once whichever layout is shown.
                KpiStepper(
                    label = "Rundenzeit",
                    value = "${structure.defaultMinutes} min",
                    scale = scale,
                    modifier = tutorialAnchor(Modifier.weight(1f), "editor-time"),
                    onDecrease = { model.bumpRoundMinutes(false) },
                    onIncrease = { model.bumpRoundMinutes(true) },
                )
                // The shown count is the current number of levels, so it follows every change
                // bumpRoundCount makes to the level list.
                KpiStepper(
                    label = "Runden",
                    value = "${structure.levels.size}",
                    scale = scale,
                    modifier = tutorialAnchor(Modifier.weight(1f), "editor-rounds"),
                    onDecrease = { model.bumpRoundCount(false) },
                    onIncrease = { model.bumpRoundCount(true) },
                )
            }
            StepCard(step, scale, model, tutorialAnchor(Modifier.fillMaxWidth(), "editor-step"))
        } else {
            // This row uses a fixed 12.dp gap instead of scale.gap. The Column then holds this
            // single row, so its spacing has no effect here.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                KpiStepper(
                    label = "Rundenzeit",
                    value = "${structure.defaultMinutes} min",
                    scale = scale,
                    modifier = tutorialAnchor(Modifier.weight(1f), "editor-time"),
                    onDecrease = { model.bumpRoundMinutes(false) },
                    onIncrease = { model.bumpRoundMinutes(true) },
                )
                KpiStepper(
                    label = "Runden",
                    value = "${structure.levels.size}",
                    scale = scale,
                    modifier = tutorialAnchor(Modifier.weight(1f), "editor-rounds"),
                    onDecrease = { model.bumpRoundCount(false) },
                    onIncrease = { model.bumpRoundCount(true) },
                )
                StepCard(
                    step = step,
                    scale = scale,
                    model = model,
                    modifier = tutorialAnchor(Modifier.weight(1.2f), "editor-step"),
                )
            }
        }
    }
}
