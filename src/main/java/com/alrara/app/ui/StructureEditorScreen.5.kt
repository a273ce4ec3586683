package com.alrara.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.alrara.app.data.BlindLevel
import com.alrara.app.data.normalizeStep
import com.alrara.app.data.stepToward
import com.alrara.app.ui.theme.bodyFont
import com.alrara.app.ui.theme.headingFont
import com.alrara.app.ui.theme.panel
import com.alrara.app.ui.theme.purple
import com.alrara.app.ui.theme.rose
import com.alrara.app.ui.theme.textDim
import com.alrara.app.ui.theme.textMain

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
    // Drafts reset whenever the dialog opens for another round or the level object changes.
    // Otherwise they survive recomposition, and nothing reaches the level until Save.
    var sb by remember(index, level) { mutableIntStateOf(level.smallBlind) }
    var bb by remember(index, level) { mutableIntStateOf(level.bigBlind) }
    var ante by remember(index, level) { mutableIntStateOf(level.ante) }
    // Normalized once, so all three steppers move by the same step.
    val step = level.step.normalizeStep()

    // Dismissing the dialog drops the drafts, because only the Save button calls onSave.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .widthIn(max = 480.dp)
                .clip(RoundedCornerShape(22.dp))
                .background(panel)
                .padding(20.dp),
        ) {
            // index is zero-based, so index 0 is shown as "Runde 1".
            Text("Runde ${index + 1}", color = textMain, fontSize = 22.sp, fontFamily = headingFont)
            Text("Small Blind, Big Blind und Ante einstellen", color = textDim, fontSize = 13.sp, fontFamily = bodyFont)

            if (showTutorial) {
                Spacer(Modifier.height(12.dp))
                EditorDialogCoach(onSkipTutorial)
            }
            Spacer(Modifier.height(16.dp))

            // Raising the small blind also lifts the big blind so it never falls below it.
            DialogStepper("SB", sb) { up ->
                sb = sb.stepToward(step, up, 1)
                // Lowering the small blind leaves the big blind where it is. Only a rise can push
                // it up.
                if (bb < sb) bb = sb
            }
            Spacer(Modifier.height(10.dp))
            DialogStepper("BB", bb) { up -> bb = bb.stepToward(step, up, 1) }
            Spacer(Modifier.height(10.dp))
            DialogStepper("Ante", ante) { up -> ante = ante.stepToward(step, up, 0) }
            Spacer(Modifier.height(18.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The delete button is left out entirely when canDelete is false, so Save then
                // spans the full row.
                if (canDelete) {
                    // Square tap target, 8 dp larger than the scaled icon size.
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
                // weight(1f) gives Save whatever width the optional delete button leaves. onSave
                // receives the drafts in the order small blind, big blind, ante.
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
