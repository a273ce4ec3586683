package com.alrara.app.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.dp

/**
 * Calls [onSwipe] when a mostly horizontal drag of at least 72dp ends.
 */
fun Modifier.onHorizontalSwipe(onSwipe: () -> Unit): Modifier {
    return pointerInput(onSwipe) {
        // Density-dependent. For example, at density 3 the 72dp threshold is 216px.
        val swipeThresholdPx = 72.dp.toPx()
        awaitEachGesture {
            // With requireUnconsumed false, tracking still starts when a child already consumed
            // the press.
            val down = awaitFirstDown(requireUnconsumed = false)
            var totalX = 0f
            var totalY = 0f
            var isHorizontalDrag = false
            drag(down.id) { change ->
                val delta = change.positionChange()
                totalX += delta.x
                totalY += delta.y
                // The direction is locked once X passes the touch slop and outweighs Y. Later
                // vertical motion cannot undo it.
                if (!isHorizontalDrag &&
                    kotlin.math.abs(totalX) > viewConfiguration.touchSlop &&
                    kotlin.math.abs(totalX) > kotlin.math.abs(totalY)
                ) {
                    isHorizontalDrag = true
                }
                if (isHorizontalDrag) {
                    // Events are consumed only after the lock, so earlier vertical drags still
                    // reach scrolling parents.
                    change.consume()
                }
            }
            // Uses the net X travel at release, so a back-and-forth drag may not fire.
            if (isHorizontalDrag && kotlin.math.abs(totalX) >= swipeThresholdPx) {
                onSwipe()
            }
        }
    }
}
