/*
 * An HSV colour picker composable: a rectangle where x sets saturation and y sets brightness, a
 * hue strip below it, and a round swatch of the incoming colour. Colours enter and leave as ARGB
 * Longs, while the picker keeps its own HSV triple in remembered state. Every tap or drag goes
 * through emitHsv, which updates that state and then reports the new ARGB Long through onChange.
 * The top-level helpers convert between Long, Compose Color and Android HSV arrays.
 */
package com.alrara.app.ui

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.alrara.app.ui.theme.gold
import com.alrara.app.ui.theme.night

/**
 * toInt keeps the low 32 bits, so 0xFF00FF00L becomes the ARGB int for opaque green.
 */
fun Long.toComposeColor(): Color = Color(this.toInt())
/**
 * toArgb returns a signed Int, and the mask keeps the Long positive: opaque black, -16777216,
 * becomes 0xFF000000, which is 4278190080.
 */
fun Color.toArgbLong(): Long = toArgb().toLong() and 0xFFFFFFFFL

/**
 * Fills [hue 0..360, saturation 0..1, value 0..1] through Android's conversion, and alpha is
 * dropped.
 */
fun Long.toHsv(): FloatArray {
    val hsv = FloatArray(3)
    AndroidColor.colorToHSV(this.toInt(), hsv)
    return hsv
}

/**
 * Only saturation and value are coerced into 0..1, and hue is passed as given.
 */
fun hsvToArgbLong(hue: Float, sat: Float, value: Float): Long =
    AndroidColor.HSVToColor(floatArrayOf(hue, sat.coerceIn(0f, 1f), value.coerceIn(0f, 1f))).toLong() and 0xFFFFFFFFL

@Composable
fun HsvColorPicker(color: Long, onChange: (Long) -> Unit, modifier: Modifier = Modifier) {
    // Unkeyed remember, so the first color only seeds the state, and later colours arrive through
    // the LaunchedEffect below.
    val hsvState = remember { mutableStateOf(color.toHsv()) }
    // Keyed on color, so a new incoming color resyncs the state. The check skips the write when
    // the held HSV already gives this color, so an echoed black or grey keeps the held hue.
    LaunchedEffect(color) {
        val held = hsvState.value
        if (hsvToArgbLong(held[0], held[1], held[2]) != color) hsvState.value = color.toHsv()
    }
    val hsv = hsvState.value
    val hue = hsv[0]; val sat = hsv[1]; val value = hsv[2]
    // The current hue at full saturation and brightness, used as the right end of the saturation
    // gradient.
    val hueColor = hsvToArgbLong(hue, 1f, 1f).toComposeColor()

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Box(
            modifier = Modifier.fillMaxWidth().height(132.dp)
                .clip(RoundedCornerShape(14.dp)).border(1.dp, night.copy(alpha = 0.35f), RoundedCornerShape(14.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            Canvas(
                modifier = Modifier.matchParentSize()
                    .pointerInput(hue) {
                        // Keyed on hue so the gesture handlers restart with the current hue. A
                        // press at x=50 in a width of 200 and y=33 in a height of 132 gives s=0.25
                        // and v=0.75.
                        detectTapGestures(onPress = {
                            val s = (it.x / size.width).coerceIn(0f, 1f)
                            val v = (1f - it.y / size.height).coerceIn(0f, 1f)
                            emitHsv(onChange, hsvState, hue, s, v)
                        })
                    }
                    .pointerInput(hue) {
                        detectDragGestures { change, _ ->
                            val s = (change.position.x / size.width).coerceIn(0f, 1f)
                            // y is flipped so the top edge is full brightness, matching the
                            // vertical gradient drawn below.
                            val v = (1f - change.position.y / size.height).coerceIn(0f, 1f)
                            emitHsv(onChange, hsvState, hue, s, v)
                        }
                    },
            ) {
                // Saturation (x) gradient: white -> current hue
                drawRect(brush = Brush.horizontalGradient(listOf(Color.White, hueColor)))
                // Brightness (y) gradient: transparent (top/bright) -> black (bottom/dark)
                drawRect(brush = Brush.verticalGradient(listOf(Color.Transparent, Color.Black)))
                // Selector ring
                val cx = size.width * sat
                // The ring position inverts value the same way, so value 1 puts the ring on the
                // top edge.
                val cy = size.height * (1f - value)
                // A white disc with a black outline, so the ring stays visible on both light and
                // dark parts of the gradient.
                drawCircle(Color.White, radius = 11f, center = Offset(cx, cy))
                drawCircle(Color.Black, radius = 11f, center = Offset(cx, cy), style = Stroke(width = 3f))
            }
        }

        Spacer(Modifier.height(10.dp))
        Canvas(
            modifier = Modifier.fillMaxWidth().height(22.dp)
                .clip(RoundedCornerShape(99.dp))
                .pointerInput(sat, value) {
                    // Keyed on sat and value so a hue change keeps the current saturation and
                    // brightness. x maps linearly to 0..360, so a press at three quarters of the
                    // width gives hue 270.
                    detectTapGestures(onPress = {
                        val h = (it.x / size.width * 360f).coerceIn(0f, 360f)
                        emitHsv(onChange, hsvState, h, sat, value)
                    })
                }
                .pointerInput(sat, value) {
                    detectDragGestures { change, _ ->
                        val h = (change.position.x / size.width * 360f).coerceIn(0f, 360f)
                        emitHsv(onChange, hsvState, h, sat, value)
                    }
                },
        ) {
            // Seven evenly spaced stops, one every 60 degrees of hue, ending on red again so 0 and
            // 360 look alike.
            drawRect(brush = Brush.horizontalGradient(listOf(
                Color(0xFFFF0000), Color(0xFFFFFF00), Color(0xFF00FF00), Color(0xFF00FFFF),
                Color(0xFF0000FF), Color(0xFFFF00FF), Color(0xFFFF0000),
            )))
            // This is the same linear mapping the strip's gestures use, so the knob sits where the
            // hue was picked.
            val hx = hue / 360f * size.width
            drawCircle(Color.White, radius = 10f, center = Offset(hx, size.height / 2f))
            drawCircle(Color.Black, radius = 10f, center = Offset(hx, size.height / 2f), style = Stroke(width = 2.5f))
        }

        Spacer(Modifier.height(10.dp))
        // The swatch draws the color parameter, not the held HSV, so it shows the colour the
        // caller passes back.
        Box(Modifier.size(36.dp).clip(CircleShape).background(color.toComposeColor())
            .border(2.dp, gold.copy(alpha = 0.7f), CircleShape))
    }
}

/**
 * The state is written before onChange, so when the caller passes the colour back, the
 * LaunchedEffect finds it matches and keeps the held hue.
 */
private fun emitHsv(onChange: (Long) -> Unit, state: MutableState<FloatArray>, h: Float, s: Float, v: Float) {
    state.value = floatArrayOf(h, s, v)
    onChange(hsvToArgbLong(h, s, v))
}
