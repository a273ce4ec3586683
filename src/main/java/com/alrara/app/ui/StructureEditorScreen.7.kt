package com.alrara.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.alrara.app.ui.theme.bodyFont
import com.alrara.app.ui.theme.headingFont
import com.alrara.app.ui.theme.night
import com.alrara.app.ui.theme.panel
import com.alrara.app.ui.theme.purple
import com.alrara.app.ui.theme.textDim
import com.alrara.app.ui.theme.textMain

// Asks whether unsaved round changes should be saved before leaving the editor.
@Composable
private fun UnsavedChangesDialog(onDismiss: () -> Unit, onSave: () -> Unit, onDiscard: () -> Unit) {
    // Back press or an outside tap calls onDismiss, not onDiscard, so closing the dialog neither
    // saves nor drops the changes.
    Dialog(onDismissRequest = onDismiss) {
        // The width cap stops the dialog from stretching across wide screens.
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
            // Clip comes before background and clickable so the fill and the ripple both follow
            // the rounded shape. Padding comes after clickable so the whole padded box responds to
            // taps.
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(purple).clickable(role = Role.Button, onClick = onSave).padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) { Text("Speichern", color = textMain, fontWeight = FontWeight.Bold, fontFamily = bodyFont) }
            Spacer(Modifier.height(10.dp))
            // The translucent night fill keeps discarding visually weaker than the purple save
            // button.
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(night.copy(alpha = 0.45f)).clickable(role = Role.Button, onClick = onDiscard).padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) { Text("Nicht speichern", color = textMain, fontWeight = FontWeight.SemiBold, fontFamily = bodyFont) }
        }
    }
}
