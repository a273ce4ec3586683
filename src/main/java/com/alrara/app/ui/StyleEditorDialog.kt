/*
 * Shows a modal dialog for editing the size and color of the look chosen by state.editingLook, and
 * shows nothing when no look is being edited. It reads the current look from state.faceLooks and
 * sends each change back through the view model: size steps go through bumpLookSize, color picks
 * through setLookColor, and both ways of closing go through closeLookEditor. Apart from scroll
 * position the dialog keeps no state of its own, so a change appears only after the caller passes
 * in an updated UiState.
 */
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.alrara.app.AppViewModel
import com.alrara.app.UiState
import com.alrara.app.data.LookTarget
import com.alrara.app.ui.theme.headingFont
import com.alrara.app.ui.theme.night
import com.alrara.app.ui.theme.panel
import com.alrara.app.ui.theme.purple
import com.alrara.app.ui.theme.textDim
import com.alrara.app.ui.theme.textMain

@Composable
fun StyleEditorDialog(state: UiState, viewModel: AppViewModel, preview: String) {
    // A null editingLook means no edit is open, so the composable returns before building any
    // dialog.
    val target = state.editingLook ?: return
    val look = state.faceLooks[target]
    // Dismissing by back press or an outside tap calls the same closeLookEditor as the done
    // button, so both exits end the edit the same way.
    Dialog(onDismissRequest = viewModel::closeLookEditor) {
        // Clip comes before background so the panel color gets rounded corners, and padding comes
        // after it so the inset stays inside the panel. The scroll keeps all controls reachable on
        // short screens.
        Column(
            Modifier.widthIn(max = 480.dp).clip(RoundedCornerShape(22.dp)).background(panel)
                .padding(20.dp).verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally) {
            Text(target.title, color = textMain, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text("Farbe und Größe für diesen Wert.", color = textDim, fontSize = 13.sp)
            Spacer(Modifier.height(16.dp))
            // Preview size is clamped so extreme values still fit the dialog
            RaisedText(preview, look.color.toComposeColor(), look.sizeSp.coerceIn(28f, 72f).sp, fontFamily = headingFont)
            Spacer(Modifier.height(18.dp))
            Text("Größe", Modifier.fillMaxWidth(), color = textMain, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Passing false asks the view model for a smaller size and true for a larger one.
                // Step size and limits are left to bumpLookSize.
                CircleAction(Icons.Filled.Remove, "Kleiner") { viewModel.bumpLookSize(target, false) }
                // The size is cut to a whole number, so 24.7 shows as 24. The weight takes the
                // width left between the two buttons, which keeps the number centered.
                Text(look.sizeSp.toInt().toString(), Modifier.weight(1f), color = textMain,
                    textAlign = TextAlign.Center, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                CircleAction(Icons.Filled.Add, "Größer") { viewModel.bumpLookSize(target, true) }
            }
            Spacer(Modifier.height(18.dp)); Text("Farbe", Modifier.fillMaxWidth(), color = textMain, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(10.dp))
            // The picker is controlled: it shows look.color and reports each pick to setLookColor,
            // so it moves only when the state comes back updated.
            HsvColorPicker(look.color, { viewModel.setLookColor(target, it) }, Modifier.fillMaxWidth())
            Spacer(Modifier.height(20.dp))
            // Clickable comes before the padding, so the whole padded bar responds to taps and not
            // just the label.
            Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(purple)
                .clickable(role = Role.Button, onClick = viewModel::closeLookEditor).padding(vertical = 12.dp),
                contentAlignment = Alignment.Center) { Text("Fertig", color = textMain, fontWeight = FontWeight.Bold) }
        }
    }
}

/**
 * Draws a 44dp round icon button over a 45% translucent night fill. The description is passed to
 * Icon as its content description for accessibility.
 */
@Composable
private fun CircleAction(vector: ImageVector, description: String, onClick: () -> Unit) {
    Box(Modifier.size(44.dp).clip(CircleShape).background(night.copy(alpha = .45f))
        .clickable(role = Role.Button, onClick = onClick), contentAlignment = Alignment.Center) {
        Icon(vector, description, tint = textMain)
    }
}
