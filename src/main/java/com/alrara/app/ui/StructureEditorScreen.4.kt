package com.alrara.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alrara.app.AppViewModel
import com.alrara.app.data.CHIP_STEPS
import com.alrara.app.ui.theme.bodyFont
import com.alrara.app.ui.theme.headingFont
import com.alrara.app.ui.theme.panel
import com.alrara.app.ui.theme.textDim
import com.alrara.app.ui.theme.textMain

/**
 * Stateless stepper: shows value as given and leaves every change, and any limit, to onDecrease
 * and onIncrease.
 */
@Composable
private fun KpiStepper(
    title: String,
    value: String,
    scale: EditorScale,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(if (scale.compact) 12.dp else 16.dp))
            .background(panel)
            .padding(scale.pad),
    ) {
        Text(
            title,
            color = textDim,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = bodyFont,
        )
        Spacer(Modifier.height(if (scale.compact) 4.dp else 8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(scale.gap),
        ) {
            // The label is the button's content description for screen readers, since the icon
            // shows no text.
            CircleIcon(Icons.Filled.Remove, "Weniger", onClick = onDecrease, diameter = scale.icon)
            // weight(1f) gives the value the width between both buttons, so the buttons stay at
            // the edges whatever the value's length.
            Text(
                value,
                color = textMain,
                fontSize = if (scale.compact) 16.sp else 22.sp,
                fontFamily = headingFont,
                textAlign = TextAlign.Center,
                modifier = Modifier.weight(1f),
            )
            CircleIcon(Icons.Filled.Add, "Mehr", onClick = onIncrease, diameter = scale.icon)
        }
    }
}

@Composable
private fun StepCard(
    selectedStep: Int,
    scale: EditorScale,
    model: AppViewModel,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(if (scale.compact) 12.dp else 16.dp))
            .background(panel)
            .padding(scale.pad),
    ) {
        Text(
            "Schrittweite",
            color = textDim,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = bodyFont,
        )
        Spacer(Modifier.height(if (scale.compact) 4.dp else 8.dp))
        // Alle Schrittweiten in EINER Reihe — kein Umbruch.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(scale.gap),
        ) {
            // Every chip gets weight(1f), so the row splits evenly among all CHIP_STEPS after the
            // gaps. Adding steps narrows each chip rather than wrapping.
            for (step in CHIP_STEPS) {
                // Selection is plain equality with selectedStep. A value not in CHIP_STEPS leaves
                // no chip highlighted. A click only calls setGlobalStep, and the highlight changes
                // once the caller passes the new selectedStep.
                StepChip(
                    label = "${step}x",
                    selected = selectedStep == step,
                    onClick = { model.setGlobalStep(step) },
                    scale = scale,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
