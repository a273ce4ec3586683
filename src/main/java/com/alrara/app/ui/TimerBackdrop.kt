package com.alrara.app.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import com.alrara.app.data.BackdropStyle
import com.alrara.app.data.TableTheme
import kotlin.math.hypot

/**
 * Background of the timer: the table felt, with the selected backdrop's wipe painted over it.
 * The painted cover is `1 - fraction`, where `fraction` is clamped to 0..1 and smoothed by a
 * short tween (instant when [reducedMotion] is set). NONE draws nothing (felt only).
 * Sits behind everything (buttons, readouts).
 */
@Composable
fun TimerBackdrop(
    fraction: Float,
    style: BackdropStyle,
    tableTheme: TableTheme,
    color: Color = Color.Black,
    reducedMotion: Boolean,
) {
    // Clamp before animating so an out-of-range fraction such as 1.2 never overshoots the tween or
    // the wipe.
    val target = fraction.coerceIn(0f, 1f)
    // Interpolate the fraction so the wipe slides continuously instead of in steps.
    val remaining by animateFloatAsState(
        targetValue = target,
        animationSpec = tween(durationMillis = if (reducedMotion) 0 else 450),
        label = "remain",
    )
    // Painted share is the elapsed part: 0.25 remaining covers 0.75 of the screen.
    val cover = 1f - remaining

    Box(Modifier.fillMaxSize()) {
        // The felt always shows through; the selected backdrop paints over it.
        TiledCarpet(tableTheme, Modifier.fillMaxSize())
        // The alignment pins the slab to the edge it grows from, so TOP_DOWN fills from the top
        // downward.
        when (style) {
            BackdropStyle.NONE -> Unit
            BackdropStyle.TOP_DOWN -> DirectionWipe(cover, Alignment.TopCenter, vertical = true, color)
            BackdropStyle.BOTTOM_UP -> DirectionWipe(cover, Alignment.BottomCenter, vertical = true, color)
            BackdropStyle.LEFT_RIGHT -> DirectionWipe(cover, Alignment.CenterStart, vertical = false, color)
            BackdropStyle.RIGHT_LEFT -> DirectionWipe(cover, Alignment.CenterEnd, vertical = false, color)
            BackdropStyle.CLOCK -> ClockWipe(cover, color)
        }
    }
}

/** A solid slab that wipes toward one edge — vertical (height fraction) or horizontal (width). */
@Composable
private fun DirectionWipe(cover: Float, align: Alignment, vertical: Boolean, color: Color) {
    val c = cover.coerceIn(0f, 1f)
    // Nothing covered means nothing drawn; the felt shows alone.
    if (c <= 0f) return
    Box(Modifier.fillMaxSize()) {
        // The cover fraction sizes one axis only; 0.3 vertical fills 30% of the height at full
        // width.
        val size = if (vertical) Modifier.fillMaxWidth().fillMaxHeight(c) else Modifier.fillMaxHeight().fillMaxWidth(c)
        Box(size.align(align).background(color))
    }
}

/** A colour wedge sweeping clockwise from 12 o'clock, covering proportion `cover` of the clock. */
@Composable
private fun ClockWipe(cover: Float, color: Color) {
    val c = cover.coerceIn(0f, 1f)
    if (c <= 0f) return
    Canvas(Modifier.fillMaxSize()) {
        // A centred circle as wide as the canvas diagonal, so a full sweep covers every corner.
        val side = hypot(size.width, size.height)
        // Compose measures angles clockwise from 3 o'clock, so -90 starts at 12. A 300x400 canvas
        // gives side 500, topLeft (-100, -50); cover 0.25 sweeps 90°.
        drawArc(
            color = color,
            startAngle = -90f,
            sweepAngle = 360f * c,
            useCenter = true,
            topLeft = Offset((size.width - side) / 2f, (size.height - side) / 2f),
            size = Size(side, side),
        )
    }
}
