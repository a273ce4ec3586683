package com.alrara.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alrara.app.AppViewModel
import com.alrara.app.UiState
import com.alrara.app.ui.theme.bodyFont
import com.alrara.app.ui.theme.headingFont
import com.alrara.app.ui.theme.purple
import com.alrara.app.ui.theme.textDim
import com.alrara.app.ui.theme.textMain

private fun pendingIndex(state: MutableState<Int?>): Int? = state.value

private fun showDiscardDialog(state: MutableState<Boolean>): Boolean = state.value

private fun setShowDiscardDialog(state: MutableState<Boolean>, show: Boolean) {
    state.value = show
}

/**
 * Each back press clears only one layer, innermost first: a pending index, then an open discard
 * dialog. Only after both are clear does it ask about edits or leave.
 */
private fun handleBack(
    uiState: UiState,
    model: AppViewModel,
    pendingState: MutableState<Int?>,
    dialogState: MutableState<Boolean>
) {
    if (pendingIndex(pendingState) != null) {
        setPendingIndex(pendingState, null)
    } else if (showDiscardDialog(dialogState)) {
        setShowDiscardDialog(dialogState, false)
    } else if (uiState.structureEditorDirty) {
        // Unsaved edits are never dropped silently; the dialog asks first.
        setShowDiscardDialog(dialogState, true)
    } else {
        // Keine Änderungen -> direkt verwerfen, ohne Rückfrage.
        model.discardStructureEditor()
    }
}

/**
 * Confirmation is ignored while an index is pending, so it cannot act over an unresolved pending
 * choice.
 */
private fun invokeIfNoPending(onConfirm: () -> Unit, state: MutableState<Int?>) {
    if (pendingIndex(state) == null) onConfirm()
}

@Composable
private fun EditorBar(
    title: String,
    scale: EditorScale,
    onBack: () -> Unit,
    onSave: () -> Unit,
) {
    // The title column is padded equally on both sides so it stays centered while keeping clear of
    // the back and save buttons.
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
            Text(
                title,
                color = textMain, fontSize = if (scale.compact) 18.sp else 22.sp,
                fontFamily = headingFont
            )
            // Compact layouts drop the subtitle and use the smaller title size to save height.
            if (!scale.compact) {
                Text(
                    "Struktur bearbeiten", color = textDim, fontSize = 12.sp,
                    fontFamily = bodyFont
                )
            }
        }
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
