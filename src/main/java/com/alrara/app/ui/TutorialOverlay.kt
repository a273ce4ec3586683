/*
 * Shows the first-run walkthrough's hints. coachCopy maps each TutorialStep to a title, a body, an
 * optional button label, an optional anchor key and a pass-through flag. TutorialOverlay looks up
 * the anchor key in LocalTutorialAnchors to find the control's bounds, rings that control and
 * places the bubble beside it. Every bubble offers skip, and only steps with an action label also
 * get a primary button that calls tutorialPrimary. While the round dialog is open during
 * ExplainRoundEdit, the overlay stays away and EditorDialogCoach shows the same copy inside the
 * dialog.
 */
package com.alrara.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alrara.app.AppViewModel
import com.alrara.app.TutorialStep
import com.alrara.app.UiState
import com.alrara.app.ui.theme.bodyFont
import com.alrara.app.ui.theme.gold
import com.alrara.app.ui.theme.night
import com.alrara.app.ui.theme.panel
import com.alrara.app.ui.theme.purple
import com.alrara.app.ui.theme.textDim
import com.alrara.app.ui.theme.textMain
import kotlin.math.roundToInt

/** The walkthrough's hint for each step; null where no hint shows. */
internal fun coachCopy(step: TutorialStep): CoachCopy? = when (step) {
    // No anchor key, so the bubble is centred. Moving on needs the "Los geht's" button.
    TutorialStep.Welcome -> CoachCopy(
        title = "Willkommen",
        body = "Diese kurze Tour zeigt dir, wie du eine Blind-Struktur anlegst und die Uhr startest.",
        action = "Los geht's",
    )
    // Touches pass through, so the user's swipe reaches the timer screen underneath. There is no
    // action label, so only skip shows, and the step advances through the user's own swipe.
    TutorialStep.SwipeSettings -> CoachCopy(
        title = "Einstellungen öffnen",
        body = "Wische nach links oder rechts, um die Einstellungen zu öffnen.",
        passThrough = true,
    )
    // Anchored to the column that SettingsScreen marks, so the ring encloses the name field and
    // both buttons while they stay usable.
    TutorialStep.NameAndCreate -> CoachCopy(
        title = "Struktur anlegen",
        body = "Gib einen Namen ein und tippe auf Neu anlegen.",
        anchor = "settings-name",
        passThrough = true,
    )
    // "settings-edit" exists only on the active structure's edit button.
    TutorialStep.OpenEditor -> CoachCopy(
        title = "Struktur bearbeiten",
        body = "Tippe auf Bearbeiten, um die Runden einzustellen.",
        anchor = "settings-edit",
        passThrough = true,
    )
    // This step and the next two follow one pattern: an anchor ring shows which editor control is
    // meant, and the Weiter button advances. They do not set passThrough.
    TutorialStep.ExplainTime -> CoachCopy(
        title = "Rundenzeit",
        body = "Mit − und + stellst du ein, wie viele Minuten jede Runde dauert.",
        action = "Weiter",
        anchor = "editor-time",
    )
    TutorialStep.ExplainRounds -> CoachCopy(
        title = "Runden",
        body = "Hier legst du fest, wie viele Runden es gibt. Jede neue Runde verdoppelt die Blinds.",
        action = "Weiter",
        anchor = "editor-rounds",
    )
    TutorialStep.ExplainStep -> CoachCopy(
        title = "Schrittweite",
        body = "Die Schrittweite bestimmt, um wie viel − und + die Blinds einer Runde ändern.",
        action = "Weiter",
        anchor = "editor-step",
    )
    // Tapping a round is the user's own step forward, so touches must pass through to the round
    // rows.
    TutorialStep.OpenRound -> CoachCopy(
        title = "Runde öffnen",
        body = "Tippe auf eine Runde, um ihre Blinds einzustellen.",
        anchor = "editor-round",
        passThrough = true,
    )
    // No anchor here, because the copy is shown inside the dialog by EditorDialogCoach while the
    // dialog is open.
    TutorialStep.ExplainRoundEdit -> CoachCopy(
        title = "Runde einstellen",
        body = "Stelle Small Blind, Big Blind und Ante ein und tippe auf Speichern.",
        action = "Weiter",
    )
    // Anchored to the editor's save icon, which the user taps through the overlay.
    TutorialStep.SaveStructure -> CoachCopy(
        title = "Struktur speichern",
        body = "Tippe oben rechts auf das Speichern-Symbol.",
        anchor = "editor-save",
        passThrough = true,
    )
    TutorialStep.ReturnTimer -> CoachCopy(
        title = "Zurück zur Uhr",
        body = "Wische nach links oder rechts, um zur Uhr zurückzukehren.",
        passThrough = true,
    )
    // Anchored to the clock on the timer screen, which the user taps to start it.
    TutorialStep.StartClock -> CoachCopy(
        title = "Uhr starten",
        body = "Tippe auf die Zeit, um die Uhr zu starten. Ein weiterer Tipp pausiert sie.",
        anchor = "timer-clock",
        passThrough = true,
    )
    TutorialStep.Done -> CoachCopy(
        title = "Alles bereit",
        body = "Die Uhr läuft. Viel Spaß beim Spiel!",
        action = "Tour beenden",
    )
    // Null for these two, so TutorialOverlay returns at once and draws nothing.
    TutorialStep.Off, TutorialStep.Finished -> null
}

/**
 * The walkthrough's hint above every screen: a bubble beside the control its step points at
 * (centred without one). Steps that wait on the user's own action let touches through to the
 * screen; the others dim it and hold its touches.
 */
@Composable
fun TutorialOverlay(state: UiState, viewModel: AppViewModel) {
    // While the round dialog is open, its own coach shows this step.
    if (state.tutorialStep == TutorialStep.ExplainRoundEdit && state.tutorialRoundDialogOpen) return
    // Every other step has copy, so from here on a bubble is always drawn.
    val copy = coachCopy(state.tutorialStep) ?: return
    // This is null when the step has no anchor key, or when no control has recorded bounds under
    // that key yet. In both cases the bubble is centred.
    val anchor = copy.anchor?.let { LocalTutorialAnchors.current.bounds[it] }
    val density = LocalDensity.current
    // The constraints give the overlay's height in pixels, which decides whether the bubble goes
    // above or below the ring.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Only steps that wait on a button get the dimming scrim. Pass-through steps leave the
        // screen uncovered and usable.
        if (!copy.passThrough) {
            Box(
                Modifier.fillMaxSize().background(night.copy(alpha = 0.6f)).pointerInput(Unit) {
                    // Holds every touch of a gesture, so nothing beneath reacts to it.
                    awaitEachGesture {
                        // The loop runs until no pointer is pressed, so a gesture is consumed
                        // through its final up event. Then awaitEachGesture waits for the next
                        // gesture.
                        do {
                            val event = awaitPointerEvent()
                            event.changes.forEach { it.consume() }
                        } while (event.changes.any { it.pressed })
                    }
                },
            )
        }
        // Side margins of 20.dp, with the width capped at 420.dp so the bubble stays readable on
        // wide screens.
        val bubble = Modifier.padding(horizontal = 20.dp).widthIn(max = 420.dp)
        if (anchor == null) {
            CoachBubble(copy, viewModel, bubble.align(Alignment.Center))
        } else with(density) {
            // A gold ring marks the control; the bubble sits below it, or above it in the lower half.
            Box(
                Modifier
                    .offset { IntOffset(anchor.left.roundToInt(), anchor.top.roundToInt()) }
                    .size(anchor.width.toDp(), anchor.height.toDp())
                    .border(2.dp, gold, RoundedCornerShape(12.dp)),
            )
            // Worked example: with a maxHeight of 2000 px, a centre at y 600 is below 1000, so the
            // bubble's top sits 12.dp under anchor.bottom. With a centre at 1500, the bottom
            // padding is 2000 − anchor.top plus 12.dp, so the bubble ends 12.dp above the ring.
            val place = if (anchor.center.y < constraints.maxHeight / 2f) {
                Modifier.align(Alignment.TopCenter).padding(top = anchor.bottom.toDp() + 12.dp)
            } else {
                Modifier.align(Alignment.BottomCenter).padding(bottom = (constraints.maxHeight - anchor.top).toDp() + 12.dp)
            }
            // Placement comes first and the shared margins and width cap after it, so the offset
            // padding is measured from the overlay's edge.
            CoachBubble(copy, viewModel, place.then(bubble))
        }
    }
}

@Composable
private fun CoachBubble(copy: CoachCopy, viewModel: AppViewModel, modifier: Modifier) {
    // Clip precedes background and border, so the fill and gold outline share the 18.dp corners.
    Column(
        modifier.clip(RoundedCornerShape(18.dp)).background(panel).border(1.dp, gold.copy(alpha = 0.6f), RoundedCornerShape(18.dp)).padding(16.dp),
    ) {
        Text(copy.title, color = gold, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = bodyFont)
        Spacer(Modifier.height(6.dp))
        Text(copy.body, color = textMain, fontSize = 14.sp, fontFamily = bodyFont)
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Skip is always offered, even on steps that wait on the user's own action.
            CoachButton("Überspringen", night.copy(alpha = 0.55f), viewModel::skipTutorial)
            // Only steps with an action label get the primary button.
            copy.action?.let { CoachButton(it, purple, viewModel::tutorialPrimary) }
        }
    }
}

@Composable
private fun CoachButton(text: String, color: Color, onClick: () -> Unit) {
    Text(
        text,
        color = textMain,
        fontWeight = FontWeight.SemiBold,
        fontFamily = bodyFont,
        modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(color).clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    )
}

/** The round-edit hint, shown inside the round dialog while it is open. */
@Composable
fun EditorDialogCoach(onSkipTutorial: () -> Unit) {
    // The copy is reused so the dialog text matches the overlay's ExplainRoundEdit text. The null
    // check only satisfies the nullable type, since this step always has copy. Only skip is
    // offered here.
    val copy = coachCopy(TutorialStep.ExplainRoundEdit) ?: return
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(night.copy(alpha = 0.55f)).padding(12.dp),
    ) {
        Text(copy.title, color = gold, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = bodyFont)
        Spacer(Modifier.height(4.dp))
        Text(copy.body, color = textDim, fontSize = 13.sp, fontFamily = bodyFont)
        Spacer(Modifier.height(8.dp))
        CoachButton("Überspringen", night.copy(alpha = 0.55f), onSkipTutorial)
    }
}
