/*
 * Holds the app's dark palette, its font families and its Material 3 theme, plus a table colour
 * that follows timer progress. backgroundForProgress maps progress to a colour across four bands.
 * animatedTableColor passes that colour to animateColorAsState, so each change fades in over 700
 * ms rather than jumping. PokerTheme wraps content in MaterialTheme using a dark colour scheme and
 * a typography built from the two font families. The top-level colours are shared between the
 * scheme, the typography and the progress bands.
 */
package com.alrara.app.ui.theme

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.alrara.app.R

/**
 * night, panel, textMain and the purple shades feed the dark scheme below. felt, feltMid, amber
 * and rose are band endpoints in backgroundForProgress.
 */
val night = Color(0xFF0F0F23)
val felt = Color(0xFF0B2E24)
val feltMid = Color(0xFF16324A)
val purple = Color(0xFF7C3AED)
val purpleSoft = Color(0xFFA78BFA)
val rose = Color(0xFFF43F5E)
val amber = Color(0xFFF59E0B)
val gold = Color(0xFFF2C94C)
val textMain = Color(0xFFE2E8F0)
val textDim = Color(0xFFB6C0D4)
val panel = Color(0xFF1A1A33)

/**
 * Only a Normal face is supplied, and every heading style below asks for Normal weight.
 */
val headingFont = FontFamily(
    Font(R.font.russo_one_regular, FontWeight.Normal)
)

/**
 * The three faces cover the Normal, SemiBold and Bold weights that the body, title and label
 * styles request.
 */
val bodyFont = FontFamily(
    Font(R.font.chakra_petch_regular, FontWeight.Normal),
    Font(R.font.chakra_petch_semibold, FontWeight.SemiBold),
    Font(R.font.chakra_petch_bold, FontWeight.Bold)
)

private val scheme = darkColorScheme(
    primary = purple,
    onPrimary = Color.White,
    secondary = purpleSoft,
    onSecondary = night,
    tertiary = rose,
    background = night,
    onBackground = textMain,
    surface = panel,
    onSurface = textMain,
    error = rose
)

/** Maps timer progress (clamped to 0..1) to the table colour, moving from felt toward amber and rose as progress drops. */
fun backgroundForProgress(progress: Float): Color {
    // Out-of-range input lands in the end bands: negative progress gives rose, and anything above
    // 1 gives felt.
    val p = progress.coerceIn(0f, 1f)
    return when {
        // Each band divides by its own width, so the fraction runs 0 to 1 across the band and
        // adjacent bands give the same colour at 0.55, 0.28 and 0.12, with no jump. For example, p
        // = 0.775 gives (0.225 / 0.45) = 0.5, halfway from feltMid to felt.
        p > 0.55f -> lerp(feltMid, felt, ((p - 0.55f) / 0.45f).coerceIn(0f, 1f))
        // This literal colour must stay identical to the one in the next band, or the 0.28
        // boundary would show a jump.
        p > 0.28f -> lerp(Color(0xFF3B1F6E), feltMid, ((p - 0.28f) / 0.27f).coerceIn(0f, 1f))
        p > 0.12f -> lerp(amber, Color(0xFF3B1F6E), ((p - 0.12f) / 0.16f).coerceIn(0f, 1f))
        else      -> lerp(rose, amber, (p / 0.12f).coerceIn(0f, 1f))
    }
}

@Composable
fun animatedTableColor(progress: Float): Color {
    // Keying remember on progress recomputes the target only when progress changes.
    // animateColorAsState then tweens from the colour currently shown, so a change mid-fade
    // continues smoothly.
    val target = remember(progress) { backgroundForProgress(progress) }
    return animateColorAsState(
        targetValue = target,
        animationSpec = tween(700),
        label = "table"
    ).value
}

@Composable
fun PokerTheme(content: @Composable () -> Unit) {
    // copy keeps every style not overridden below and replaces only the listed ones.
    val base = MaterialTheme.typography
    // Used as bodyLarge. It differs from bodyMedium by using textMain instead of textDim and a
    // larger size.
    val bodyStyle = TextStyle(
        fontFamily = bodyFont,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        letterSpacing = 0.3.sp,
        color = textMain
    )
    MaterialTheme(
        colorScheme = scheme,
        typography = base.copy(
            displayLarge = TextStyle(fontFamily = headingFont, fontWeight = FontWeight.Normal, fontSize = 72.sp, color = textMain),
            headlineLarge = TextStyle(fontFamily = headingFont, fontWeight = FontWeight.Normal, fontSize = 36.sp, color = textMain),
            headlineMedium = TextStyle(fontFamily = headingFont, fontWeight = FontWeight.Normal, fontSize = 26.sp, color = textMain),
            titleLarge = TextStyle(fontFamily = bodyFont, fontWeight = FontWeight.Bold, fontSize = 22.sp, color = textMain),
            titleMedium = TextStyle(fontFamily = bodyFont, fontWeight = FontWeight.SemiBold, fontSize = 18.sp, color = textMain),
            bodyLarge = bodyStyle,
            bodyMedium = TextStyle(fontFamily = bodyFont, fontWeight = FontWeight.Normal, fontSize = 14.sp, letterSpacing = 0.25.sp, color = textDim),
            labelLarge = TextStyle(fontFamily = bodyFont, fontWeight = FontWeight.SemiBold, fontSize = 14.sp, letterSpacing = 0.2.sp, color = textMain)
        ),
        content = content
    )
}
