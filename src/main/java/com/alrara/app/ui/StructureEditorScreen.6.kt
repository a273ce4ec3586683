package com.alrara.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alrara.app.data.formatChips
import com.alrara.app.ui.theme.bodyFont
import com.alrara.app.ui.theme.headingFont
import com.alrara.app.ui.theme.night
import com.alrara.app.ui.theme.purple
import com.alrara.app.ui.theme.textDim
import com.alrara.app.ui.theme.textMain

// Labelled minus/plus row; onChange receives true for "more" and false for "less".
@Composable
private fun DialogStepper(label: String, value: Int, onChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 48.dp label width keeps the minus buttons aligned when steppers are stacked.
        Text(
            label, color = textDim, fontFamily = bodyFont, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.width(48.dp),
        )
        CircleIcon(Icons.Filled.Remove, "Weniger") { onChange(false) }
        // weight(1f) gives the value all remaining width, keeping the plus button at the right
        // edge however long the number gets.
        Text(
            formatChips(value), color = textMain, fontFamily = headingFont,
            fontSize = 22.sp, textAlign = TextAlign.Center, modifier = Modifier.weight(1f),
        )
        CircleIcon(Icons.Filled.Add, "Mehr") { onChange(true) }
    }
}

/**
 * Pill-shaped selectable chip whose height is taken from scale.icon. A selected chip is filled
 * purple; an unselected one gets a translucent night tone.
 */
@Composable
private fun StepChip(
    label: String,
    selected: Boolean,
    scale: EditorScale,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Clip comes before background and clickable, so both the fill and the press feedback stay
    // inside the pill. A 99.dp radius is clamped to half the height, so the ends stay fully round
    // at any scale.
    Box(
        modifier = modifier
            .height(scale.icon)
            .clip(RoundedCornerShape(99.dp))
            .background(if (selected) purple else night.copy(alpha = 0.55f))
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The compact scale drops the label from 13.sp to 12.sp.
        Text(
            label, color = textMain, fontFamily = bodyFont,
            fontSize = if (scale.compact) 12.sp else 13.sp, fontWeight = FontWeight.SemiBold,
        )
    }
}
