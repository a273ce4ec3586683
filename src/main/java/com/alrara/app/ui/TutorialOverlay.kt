package com.alrara.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alrara.app.TutorialStep
import com.alrara.app.ui.theme.bodyFont
import com.alrara.app.ui.theme.gold
import com.alrara.app.ui.theme.night
import com.alrara.app.ui.theme.textDim
import com.alrara.app.ui.theme.textMain

/** The walkthrough's hint for each step; null where no hint shows. */
internal fun coachCopy(step: TutorialStep): CoachCopy? = when (step) {
    TutorialStep.ExplainRoundEdit -> CoachCopy(
        title = "Runde einstellen",
        body = "Stelle Small Blind, Big Blind und Ante ein und tippe auf Speichern.",
        action = "Weiter",
    )
    else -> null
}

/** The round-edit hint, shown inside the round dialog while it is open. */
@Composable
fun EditorDialogCoach(onSkipTutorial: () -> Unit) {
    val copy = coachCopy(TutorialStep.ExplainRoundEdit) ?: return
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(night.copy(alpha = 0.55f)).padding(12.dp),
    ) {
        Text(copy.title, color = gold, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = bodyFont)
        Spacer(Modifier.height(4.dp))
        Text(copy.body, color = textDim, fontSize = 13.sp, fontFamily = bodyFont)
        Spacer(Modifier.height(8.dp))
        Text(
            "Überspringen",
            color = textMain,
            fontWeight = FontWeight.SemiBold,
            fontFamily = bodyFont,
            modifier = Modifier.clip(RoundedCornerShape(10.dp)).clickable(role = Role.Button, onClick = onSkipTutorial)
                .padding(horizontal = 10.dp, vertical = 6.dp),
        )
    }
}
