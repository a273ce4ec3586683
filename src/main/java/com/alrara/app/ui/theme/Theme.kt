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

val Night = Color(0xFF0F0F23)
val Felt = Color(0xFF0B2E24)
val FeltMid = Color(0xFF16324A)
val Purple = Color(0xFF7C3AED)
val PurpleSoft = Color(0xFFA78BFA)
val Rose = Color(0xFFF43F5E)
val Amber = Color(0xFFF59E0B)
val Gold = Color(0xFFF2C94C)
val TextMain = Color(0xFFE2E8F0)
val TextDim = Color(0xFFB6C0D4)
val Panel = Color(0xFF1A1A33)

val HeadingFont = FontFamily(
    Font(R.font.russo_one_regular, FontWeight.Normal)
)

val BodyFont = FontFamily(
    Font(R.font.chakra_petch_regular, FontWeight.Normal),
    Font(R.font.chakra_petch_semibold, FontWeight.SemiBold),
    Font(R.font.chakra_petch_bold, FontWeight.Bold)
)

private val Scheme = darkColorScheme(
    primary = Purple,
    onPrimary = Color.White,
    secondary = PurpleSoft,
    onSecondary = Night,
    tertiary = Rose,
    background = Night,
    onBackground = TextMain,
    surface = Panel,
    onSurface = TextMain,
    error = Rose
)

/** Maps timer progress (clamped to 0..1) to the table colour, moving from felt toward amber and rose as progress drops. */
fun backgroundForProgress(progress: Float): Color {
    // Out-of-range input lands in the end bands: negative progress gives Rose, and anything above
    // 1 gives Felt.
    val p = progress.coerceIn(0f, 1f)
    return when {
        // Each band divides by its own width, so the fraction runs 0 to 1 across the band and
        // adjacent bands give the same colour at 0.55, 0.28 and 0.12, with no jump. For example, p
        // = 0.775 gives (0.225 / 0.45) = 0.5, halfway from FeltMid to Felt.
        p > 0.55f -> lerp(FeltMid, Felt, ((p - 0.55f) / 0.45f).coerceIn(0f, 1f))
        p > 0.28f -> lerp(Color(0xFF3B1F6E), FeltMid, ((p - 0.28f) / 0.27f).coerceIn(0f, 1f))
        p > 0.12f -> lerp(Amber, Color(0xFF3B1F6E), ((p - 0.12f) / 0.16f).coerceIn(0f, 1f))
        else      -> lerp(Rose, Amber, (p / 0.12f).coerceIn(0f, 1f))
    }
}

@Composable
fun animatedTableColor(progress: Float): Color {
    // Keyed on progress, so the colour is recomputed only when progress changes.
    val target = remember(progress) { backgroundForProgress(progress) }
    // The 700 ms tween smooths the steps between band colours; a new target set mid-animation
    // redirects it from the current colour.
    return animateColorAsState(
        targetValue = target,
        animationSpec = tween(700),
        label = "table"
    ).value
}

@Composable
fun PokerTheme(content: @Composable () -> Unit) {
    val base = MaterialTheme.typography
    val bodyStyle = TextStyle(
        fontFamily = BodyFont,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        letterSpacing = 0.3.sp,
        color = TextMain
    )
    MaterialTheme(
        colorScheme = Scheme,
        typography = base.copy(
            displayLarge = TextStyle(fontFamily = HeadingFont, fontWeight = FontWeight.Normal, fontSize = 72.sp, color = TextMain),
            headlineLarge = TextStyle(fontFamily = HeadingFont, fontWeight = FontWeight.Normal, fontSize = 36.sp, color = TextMain),
            headlineMedium = TextStyle(fontFamily = HeadingFont, fontWeight = FontWeight.Normal, fontSize = 26.sp, color = TextMain),
            titleLarge = TextStyle(fontFamily = BodyFont, fontWeight = FontWeight.Bold, fontSize = 22.sp, color = TextMain),
            titleMedium = TextStyle(fontFamily = BodyFont, fontWeight = FontWeight.SemiBold, fontSize = 18.sp, color = TextMain),
            bodyLarge = bodyStyle,
            bodyMedium = TextStyle(fontFamily = BodyFont, fontWeight = FontWeight.Normal, fontSize = 14.sp, letterSpacing = 0.25.sp, color = TextDim),
            labelLarge = TextStyle(fontFamily = BodyFont, fontWeight = FontWeight.SemiBold, fontSize = 14.sp, letterSpacing = 0.2.sp, color = TextMain)
        ),
        content = content
    )
}
