/*
 * Draws the structure editor's blind table as one header row plus one clickable row per blind
 * level. Both kinds of row use the same column plan: a 3dp leading slot, a round-number column
 * (28dp compact, 56dp otherwise), then three equal-weight columns for small blind, big blind and
 * ante. TableHeader takes a plain compact flag, while RoundRow reads compactness and gap spacing
 * from an EditorScale. The caller owns selection; the row only renders it and reports taps through
 * onClick.
 */
package com.alrara.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alrara.app.data.BlindLevel
import com.alrara.app.data.formatChips
import com.alrara.app.ui.theme.bodyFont
import com.alrara.app.ui.theme.gold
import com.alrara.app.ui.theme.headingFont
import com.alrara.app.ui.theme.night
import com.alrara.app.ui.theme.purple
import com.alrara.app.ui.theme.textDim
import com.alrara.app.ui.theme.textMain

// Table header row and round row of the structure editor, with their
// blind value and header cell helpers.
@Composable
fun TableHeader(compact: Boolean) {
    // The 3dp Spacer holds the place of RoundRow's selection bar so header labels sit over the row
    // cells, and compact mode shortens the round label to "Nr" to fit the 28dp column.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (compact) 8.dp else 12.dp, vertical = if (compact) 4.dp else 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(if (compact) 6.dp else 8.dp),
    ) { Spacer(Modifier.width(3.dp)); HeaderCell(if (compact) "Nr" else "Runde", Modifier.width(if (compact) 28.dp else 56.dp)); HeaderCell("Small Blind", Modifier.weight(1f)); HeaderCell("Big Blind", Modifier.weight(1f)); HeaderCell("Ante", Modifier.weight(1f)) }
}

@Composable
private fun HeaderCell(text: String, modifier: Modifier) {
    // Two lines at 14sp line height let a label like "Small Blind" wrap inside a narrow weighted
    // column.
    Text(text, modifier = modifier, color = textDim, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, fontFamily = bodyFont, textAlign = TextAlign.Center, lineHeight = 14.sp, maxLines = 2)
}

/**
 * index is zero-based and shown as index + 1, so the first level reads "1".
 */
@Composable
internal fun RoundRow(index: Int, level: BlindLevel, selected: Boolean, scale: EditorScale, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val bg = if (selected) purple.copy(alpha = 0.22f) else night.copy(alpha = 0.45f)
    // Clipping comes before background and clickable so the fill and the tap ripple follow the
    // rounded corners, and padding comes last so the whole padded area responds to taps.
    Row(
        modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(if (scale.compact) 10.dp else 12.dp)).background(bg)
            .then(if (selected) Modifier.border(1.dp, gold.copy(alpha = 0.55f), RoundedCornerShape(12.dp)) else Modifier)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = if (scale.compact) 8.dp else 12.dp, vertical = if (scale.compact) 8.dp else 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(scale.gap),
    ) {
        // Both branches take 3dp of width, so the cells do not shift sideways when selection
        // changes.
        if (selected) Box(Modifier.width(3.dp).height(if (scale.compact) 22.dp else 28.dp).clip(RoundedCornerShape(99.dp)).background(gold)) else Spacer(Modifier.width(3.dp))
        Text(text = (index + 1).toString(), modifier = Modifier.width(if (scale.compact) 28.dp else 56.dp), color = if (selected) gold else textMain, fontSize = if (scale.compact) 16.sp else 20.sp, fontFamily = headingFont, textAlign = TextAlign.Center)
        BlindValue(level.smallBlind, scale); BlindValue(level.bigBlind, scale); BlindValue(level.ante, scale)
    }
}

/**
 * Being a RowScope extension is what makes weight(1f) available here, giving each amount an equal
 * share of the leftover width on a single line.
 */
@Composable private fun RowScope.BlindValue(chips: Int, scale: EditorScale) { Text(text = formatChips(chips), modifier = Modifier.weight(1f), color = textMain, fontSize = if (scale.compact) 18.sp else 22.sp, fontWeight = FontWeight.Bold, fontFamily = bodyFont, textAlign = TextAlign.Center, maxLines = 1) }
