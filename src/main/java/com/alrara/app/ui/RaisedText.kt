/*
 * Draws heading text with a raised look made of two layers: a translucent black copy shifted down
 * and right, and the real text on top. Both layers share one TextStyle, so they line up inside a
 * centered Box and both carry a drop shadow sized from the font size.
 */
package com.alrara.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.alrara.app.ui.theme.headingFont

@Composable
fun RaisedText(
    text: String,
    color: Color,
    fontSize: TextUnit,
    modifier: Modifier = Modifier,
    fontFamily: FontFamily = headingFont,
    fontWeight: FontWeight = FontWeight.Normal,
    textAlign: TextAlign = TextAlign.Center,
    maxLines: Int = 1,
) {
    // Drop shadow scaled to the font size.
    val dx = (fontSize.value * 0.07f).coerceIn(2f, 10f)
    // Worked example: at 24sp, dx is 1.68 and is raised to 2, blur is 5.28 and is raised to 6, and
    // the shadow's vertical offset is 2 × 1.25 = 2.5.
    val blur = (fontSize.value * 0.22f).coerceIn(6f, 18f)
    val base = TextStyle(
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        shadow = Shadow(color = Color.Black.copy(alpha = 0.55f), offset = Offset(dx, dx * 1.25f), blurRadius = blur),
        textAlign = textAlign,
    )
    // Box draws its children in order, so the first Text lies underneath. Modifier.offset moves
    // only where that copy is drawn, not its layout size.
    Box(modifier, contentAlignment = Alignment.Center) {
        // Offset translucent black copy drawn beneath the main text.
        Text(text, modifier = Modifier.offset(2.dp, 3.dp), style = base.copy(color = Color.Black.copy(alpha = 0.38f)), textAlign = textAlign, maxLines = maxLines)
        // Drawn last so it sits on top, keeping the caller's color and the scaled shadow.
        Text(text, style = base, textAlign = textAlign, maxLines = maxLines)
    }
}
