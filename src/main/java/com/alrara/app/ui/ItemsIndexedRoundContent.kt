package com.alrara.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.alrara.app.AppViewModel
import com.alrara.app.data.BlindLevel

private class ItemsIndexedRoundContent(
    val items: List<Any?>,
    val runningIndex: Int,
    val scale: EditorScale,
    val viewModel: AppViewModel,
    val editIndex: MutableState<Int>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index0: Int,
    ) {
        // Throws ClassCastException if any item is not a BlindLevel.
        val level = items[index0] as BlindLevel
        val isRunning = index0 == runningIndex
        var anchorMod: Modifier = Modifier
        // Only the first row carries the tutorial anchor.
        if (index0 == 0) {
            anchorMod = anchorMod.tutorialAnchor("editor-round")
        }
        // Keyed on index and view model, so the handler is rebuilt only when either changes.
        val doubleClickRow = remember(index0, viewModel) {
            {
                editIndex.value = index0
                // Marks the round dialog as open for the tutorial after choosing the row.
                viewModel.setTutorialRoundDialogOpen(true)
                Unit
            }
        }
        RoundRow(
            index = index0,
            level = level,
            selected = isRunning,
            scale = scale,
            modifier = anchorMod,
            onClick = doubleClickRow,
        )
    }
}
