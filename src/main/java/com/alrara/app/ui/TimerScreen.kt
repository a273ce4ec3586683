/*
 * Draws a blind-level timer from a UiState snapshot. A backdrop filled by level progress sits
 * behind the small blind, the clock row, an optional next-level line, the big blind and an
 * optional ante. Taps, double taps and horizontal swipes go straight to AppViewModel, which is
 * expected to publish a new UiState. Local state is limited to remembered values: the pulse
 * animation, the reduced-motion flag and the fitted clock size. A hint replaces the level content
 * when no structure exists, and a style editor dialog is layered on top whenever a look is being
 * edited.
 */
package com.alrara.app.ui

import android.provider.Settings
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alrara.app.AppViewModel
import com.alrara.app.UiState
import com.alrara.app.data.FaceLook
import com.alrara.app.data.LookTarget
import com.alrara.app.data.formatChips
import com.alrara.app.ui.theme.gold
import com.alrara.app.ui.theme.headingFont
import com.alrara.app.ui.theme.night
import com.alrara.app.ui.theme.textDim
import com.alrara.app.ui.theme.textMain

@Composable
fun TimerScreen(state: UiState, viewModel: AppViewModel) {
    val reducedMotion = rememberReducedMotion()
    // The pulse is armed only while running with progress below 0.12. For example, 0.10 while
    // running pulses, but 0.10 while paused stays steady.
    val endingSoon = state.progress < 0.12f && state.isRunning
    // The transition is created inside the branch, so it is dropped when the condition turns false
    // and restarts at 0.78 when it turns true again. The alpha swings between 0.78 and 1 over 900
    // ms in each direction; otherwise it stays at 1.
    val pulse = if (!reducedMotion && endingSoon) {
        val t = rememberInfiniteTransition(label = "pulse")
        t.animateFloat(
            initialValue = 0.78f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
            label = "p",
        ).value
    } else 1f

    // The swipe modifier sits on the outermost box, so a horizontal swipe anywhere on the screen
    // opens settings, even over the hint or the clock.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onHorizontalSwipe { viewModel.showSettings() },
    ) {
        // The backdrop is drawn first so everything after it layers on top. Without a structure it
        // is shown fully filled (fraction 1).
        TimerBackdrop(
            fraction = if (state.hasStructure) state.progress else 1f,
            style = state.backdropStyle,
            tableTheme = state.tableTheme,
            color = state.wipeColor.toComposeColor(),
            reducedMotion = reducedMotion,
        )

        // System-bar insets are applied only to the content box, so the backdrop still extends
        // under the status and navigation bars.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
        ) {
            if (!state.hasStructure) {
                EmptyTimerHint(modifier = Modifier.fillMaxSize().padding(horizontal = 28.dp))
            } else {
                // If a structure exists but no level is set, this returns from the inner box only.
                // The backdrop and any open editor dialog are still drawn.
                val level = state.level ?: return@Box

                BoxWithConstraints(modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp, vertical = 12.dp)) {
                    // At 640 dp and above, spacing, nav button width and next-line font size
                    // switch to their wider values.
                    val wide = maxWidth >= 640.dp
                    val nextText = state.nextLevel?.formatBlinds()

                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The four weights (0.18, 0.16, 0.16, 0.20) share out the height left
                        // after fixed-size content in proportion. The top gap gets 0.18 / 0.70,
                        // about 26% of it.
                        Spacer(Modifier.weight(0.18f))
                        BlindBlock(
                            label = "Small Blind",
                            value = formatChips(level.smallBlind),
                            look = state.faceLooks.smallBlind,
                            onDoubleTap = { viewModel.openLookEditor(LookTarget.SMALL_BLIND) },
                        )
                        Spacer(Modifier.weight(0.16f))
                        TimerRow(state = state, viewModel = viewModel, pulse = pulse, wide = wide)
                        nextText?.let {
                            Spacer(Modifier.height(10.dp))
                            Text(
                                "$it   kommt",
                                color = textDim,
                                fontSize = if (wide) 16.sp else 14.sp,
                                letterSpacing = 0.3.sp,
                            )
                        }
                        Spacer(Modifier.weight(0.16f))
                        BlindBlock(
                            label = "Big Blind",
                            value = formatChips(level.bigBlind),
                            look = state.faceLooks.bigBlind,
                            onDoubleTap = { viewModel.openLookEditor(LookTarget.BIG_BLIND) },
                        )
                        // The ante line is shown only when the ante is positive, so zero or
                        // negative antes leave no trace.
                        if (level.ante > 0) {
                            Spacer(Modifier.height(8.dp))
                            Text(
                                "Ante  ${formatChips(level.ante)}",
                                color = textDim,
                                fontSize = 16.sp,
                            )
                        }
                        Spacer(Modifier.weight(0.20f))
                    }
                }
            }
        }

        // The dialog preview shows the current value of the element being styled. A missing level
        // previews as the formatted value of 0.
        state.editingLook?.let { target ->
            val label = when (target) {
                LookTarget.TIMER -> formatClock(state.remainingMillis)
                LookTarget.SMALL_BLIND -> formatChips(state.level?.smallBlind ?: 0)
                LookTarget.BIG_BLIND -> formatChips(state.level?.bigBlind ?: 0)
            }
            StyleEditorDialog(state = state, viewModel = viewModel, preview = label)
        }
    }
}

@Composable
private fun BlindBlock(
    label: String,
    value: String,
    look: FaceLook,
    onDoubleTap: () -> Unit,
) {
    // The look's color is converted to an Int and read by Color(Int) as packed ARGB.
    val color = Color(look.color.toInt())
    // pointerInput is keyed on Unit, so the detector keeps the first onDoubleTap it captured. Here
    // each caller's lambda only closes over the same viewModel and a fixed target.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .pointerInput(Unit) { detectTapGestures(onDoubleTap = { onDoubleTap() }) },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        RaisedText(
            text = value,
            color = color,
            fontSize = look.sizeSp.sp,
        )
        Text(
            text = label,
            color = color.copy(alpha = 0.72f),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.8.sp,
        )
    }
}

// Zurueck und Vor rahmen das Zeitfeld ein. Einzeltipp auf die Uhr
// pausiert oder startet den Level, Doppeltipp oeffnet den Stil-Editor.
@Composable
private fun TimerRow(
    state: UiState,
    viewModel: AppViewModel,
    pulse: Float,
    wide: Boolean,
) {
    // Both nav buttons keep their own minimum widths, and the clock takes whatever width remains
    // between them.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(if (wide) 16.dp else 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        NavTextButton("Zurück", compact = !wide, onClick = { viewModel.previousLevel() })
        // The clock slot is weighted to fill the row; its measured width later drives the
        // font-shrinking loop in TimerValue.
        TimerValue(
            state = state,
            viewModel = viewModel,
            pulse = pulse,
            modifier = Modifier
                .weight(1f)
                .tutorialAnchor("timer-clock"),
        )
        NavTextButton("Vor", compact = !wide, onClick = { viewModel.nextLevel() })
    }
}

@Composable
private fun NavTextButton(text: String, compact: Boolean, onClick: () -> Unit) {
    // The minimum width is 88 dp when compact and 108 dp otherwise, so the two labels of different
    // length produce buttons of equal width.
    Box(
        modifier = Modifier
            .widthIn(min = if (compact) 88.dp else 108.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(night.copy(alpha = 0.38f))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = if (compact) 14.dp else 18.dp, vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = textMain,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun TimerValue(
    state: UiState,
    viewModel: AppViewModel,
    pulse: Float,
    modifier: Modifier,
) {
    val look = state.faceLooks.timer
    Box(
        modifier = modifier
            .pointerInput(Unit) {
                // Because a double-tap handler is also set, detectTapGestures waits out the
                // double-tap timeout before firing onTap. A single tap toggles running with a
                // short delay.
                detectTapGestures(
                    onTap = { viewModel.toggleRunning() },
                    onDoubleTap = { viewModel.openLookEditor(LookTarget.TIMER) },
                )
            }
            .padding(horizontal = 8.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            val clock = formatClock(state.remainingMillis)
            val measurer = rememberTextMeasurer()
            // constraints.maxWidth is in pixels, matching the pixel width returned by the measurer
            // below.
            val availableWidth = constraints.maxWidth
            val requestedSize = look.sizeSp
            // Shrinks the font one sp at a time (down to 20sp) until the clock fits on one line.
            val displaySize = remember(clock, availableWidth, requestedSize) {
                val style = TextStyle(
                    fontFamily = headingFont,
                    fontWeight = FontWeight.Normal,
                )
                // Each step costs one text measurement. If the requested size is 72 and the clock
                // first fits at 64, sizes 72 down to 65 fail and 64 is returned. A requested size
                // at or below 20 is used as is even if too wide. A fractional one such as 20.5 can
                // end at 19.5.
                var candidate = requestedSize
                while (
                    candidate > 20f &&
                    measurer.measure(
                        text = clock,
                        style = style.copy(fontSize = candidate.sp),
                        softWrap = false,
                        maxLines = 1,
                        constraints = Constraints(maxWidth = Int.MAX_VALUE),
                    ).size.width > availableWidth
                ) {
                    candidate -= 1f
                }
                // The clock string is a remember key, so the fit is recomputed every time the
                // displayed second changes.
                candidate.sp
            }
            RaisedText(
                text = clock,
                color = Color(look.color.toInt()),
                fontSize = displaySize,
                modifier = Modifier
                    .fillMaxWidth()
                    .alpha(pulse),
            )
        }
    }
}

@Composable
private fun EmptyTimerHint(modifier: Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "Noch keine Blinds",
            color = gold,
            fontSize = 28.sp,
            fontFamily = headingFont,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            "Wische nach links oder rechts,\num eine Struktur anzulegen.",
            color = textDim,
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            lineHeight = 22.sp,
        )
    }
}

@Composable
private fun rememberReducedMotion(): Boolean {
    val context = LocalContext.current
    // The setting is read once when this enters composition. A change to the animator scale while
    // the screen is shown is not noticed until it is recomposed from scratch. Only an exact 0
    // counts as reduced, and a missing setting defaults to 1.
    return remember {
        Settings.Global.getFloat(
            context.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f,
        ) == 0f
    }
}

/**
 * Integer division truncates, so 999 ms shows "00:00", and negative input is clamped to zero. For
 * example, 3,725,000 ms gives 3725 s, which is 1 h 2 min 5 s, formatted "1:02:05". 59,999 ms gives
 * "00:59". Hours are not zero-padded, while minutes and seconds are. String.format uses the
 * default locale.
 */
fun formatClock(millis: Long): String {
    val totalSeconds = (millis / 1000L).coerceAtLeast(0L)
    val hours = totalSeconds / 3600L
    val minutes = (totalSeconds % 3600L) / 60L
    val seconds = totalSeconds % 60L
    return if (hours > 0) {
        String.format("%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format("%02d:%02d", minutes, seconds)
    }
}
