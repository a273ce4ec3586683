/*
 * Builds the settings screen as a scrolling column of cards whose controls call AppViewModel
 * directly. Values come in through UiState and every change goes back out through the view model,
 * so the screen holds no state of its own beyond the file picker launcher. A horizontal swipe or
 * the back arrow returns to the timer. The structures card shares one name draft between creating
 * and renaming, then lists each saved structure and marks the active one by id. Its name block and
 * the active structure's edit button carry the anchor keys that the walkthrough's NameAndCreate
 * and OpenEditor steps point at.
 */
package com.alrara.app.ui

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alrara.app.AppViewModel
import com.alrara.app.UiState
import com.alrara.app.data.BackdropStyle
import com.alrara.app.data.SoundPlayer
import com.alrara.app.ui.theme.gold
import com.alrara.app.ui.theme.night
import com.alrara.app.ui.theme.panel
import com.alrara.app.ui.theme.purple
import com.alrara.app.ui.theme.textDim
import com.alrara.app.ui.theme.textMain

@Composable
fun SettingsScreen(state: UiState, viewModel: AppViewModel) {
    val context = LocalContext.current
    // The system file picker; the read permission is kept so the sound still plays after a restart.
    val pickSound = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            // A cancelled picker delivers null, so nothing is granted or stored and the selected
            // sound stays as it was.
            context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            viewModel.setCustomSound(uri.toString())
        }
    }
    // Background comes before the bar insets and padding, so the night colour also fills the area
    // under the status and navigation bars.
    Column(
        Modifier
            .fillMaxSize()
            .background(night)
            .onHorizontalSwipe { viewModel.showTimer() }
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 20.dp, vertical = 12.dp),
    ) {
        // A Box lets the title centre over the full width while the back arrow keeps its own place
        // at the start.
        Box(Modifier.fillMaxWidth()) {
            BackArrow(onClick = viewModel::showTimer)
            Text("Einstellungen", Modifier.align(Alignment.Center), color = textMain, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(16.dp))
        // Only this inner column scrolls, so the title row stays in place while the cards move.
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            SettingsCard("Strukturen") {
                // The anchor wraps the field and both buttons, so the tutorial ring for
                // NameAndCreate encloses the whole naming block.
                Column(Modifier.tutorialAnchor("settings-name"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = state.saveNameDraft,
                        onValueChange = viewModel::setSaveNameDraft,
                        label = { Text("Name") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Both actions use the same draft: creating reads it inside the view
                        // model, while renaming passes it in explicitly.
                        SettingsButton("Neu anlegen", onClick = viewModel::saveAsNewStructure)
                        SettingsButton("Aktive umbenennen") { viewModel.renameActive(state.saveNameDraft) }
                    }
                }
                // Active is decided by id. With no structure loaded, state.structure is null, so
                // no row gets the gold "aktiv" label.
                state.structures.forEach { structure ->
                    val active = structure.id == state.structure?.id
                    Text(
                        if (active) "${structure.name} · aktiv" else structure.name,
                        color = if (active) gold else textMain,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        SettingsButton("Laden") { viewModel.loadStructure(structure.id) }
                        // Only the active structure's edit button carries "settings-edit", so the
                        // OpenEditor ring lands on one button. With no active structure, no
                        // control has that key and the overlay centres its bubble instead.
                        SettingsButton(
                            "Bearbeiten",
                            if (active) Modifier.tutorialAnchor("settings-edit") else Modifier,
                        ) { viewModel.openStructureEditor(structure.id) }
                        SettingsButton("Löschen") { viewModel.deleteStructure(structure.id) }
                    }
                }
                SettingsButton("Blinds von vorne", onClick = viewModel::restartFromStart)
            }
            SettingsCard("Rundenwechsel") {
                // The method reference is the row's onChange, so the whole row toggles the
                // setting.
                SwitchRow("Nächste Runde startet automatisch", state.autoStartOnRoundChange, viewModel::setAutoStartOnRoundChange)
            }
            SettingsCard("Ton") {
                SwitchRow("Ton bei Rundenende", state.soundEnabled, viewModel::setSoundEnabled)
                // Each built-in sound is an id and title pair. A row shows as chosen when
                // state.soundId equals its id.
                SoundPlayer.builtIn.forEach { (id, title) ->
                    OptionRow(title, null, state.soundId == id) { viewModel.selectSound(id) }
                }
                // This row shows as chosen through SOUND_CUSTOM, but a tap only opens the picker
                // filtered to audio types. The selection changes later, through setCustomSound,
                // once a file was picked.
                OptionRow("Eigene Datei", null, state.soundId == SoundPlayer.SOUND_CUSTOM) { pickSound.launch(arrayOf("audio/*")) }
                SettingsButton("Anhören", onClick = viewModel::previewSound)
            }
            SettingsCard("Hintergrund-Animation") {
                // One row per BackdropStyle entry, in declaration order, each with its hint under
                // the title.
                BackdropStyle.entries.forEach { style ->
                    OptionRow(style.title, style.hint, state.backdropStyle == style) { viewModel.setBackdropStyle(style) }
                }
                Text("Abdeckfarbe", color = textDim, fontSize = 13.sp)
                // The picker reports each colour change straight to setWipeColor.
                HsvColorPicker(state.wipeColor, viewModel::setWipeColor, Modifier.fillMaxWidth())
            }
            SettingsCard("Tisch") {
                Text(state.tableTheme.title, color = textMain, fontSize = 16.sp)
                // The table theme is only named here; choosing one happens on the background
                // screen.
                SettingsButton("Hintergrund wählen", onClick = viewModel::showBackgrounds)
            }
            SettingsCard("App") {
                SettingsButton("Tour neu starten", onClick = viewModel::restartTutorial)
                SettingsButton("Alles zurücksetzen", onClick = viewModel::resetEverything)
            }
            Spacer(Modifier.height(12.dp))
        }
    }
}

@Composable
private fun SettingsCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(panel).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, color = textMain, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        content()
    }
}

@Composable
private fun SettingsButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Box(
        modifier
            .clip(RoundedCornerShape(14.dp))
            .background(purple.copy(alpha = 0.55f))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = textMain, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is the toggle, and the Switch has no handler of its own. A tap anywhere, the
    // switch included, goes through onChange, and accessibility sees one node with the Switch
    // role.
    Row(
        Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), color = textMain, fontSize = 15.sp)
        Switch(checked = checked, onCheckedChange = null)
    }
}

// One choice of a list; the chosen one is tinted and labelled in gold.
@Composable
private fun OptionRow(title: String, hint: String?, selected: Boolean, onClick: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) purple.copy(alpha = 0.22f) else night.copy(alpha = 0.45f))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        // The "· gewählt" suffix marks the choice in text as well as in colour.
        Text(if (selected) "$title · gewählt" else title, color = if (selected) gold else textMain, fontSize = 15.sp)
        // A null hint adds no second line.
        if (hint != null) Text(hint, color = textDim, fontSize = 12.sp)
    }
}
