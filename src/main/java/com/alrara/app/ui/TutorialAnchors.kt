package com.alrara.app.ui

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned

/** Live bounds of controls, keyed by name, so anything anchored to a control (such as a
 *  tutorial bubble) can read the current position from one shared snapshot-state map. */
class TutorialAnchors {
    /**
     * Writes here recompose any reader; an unregistered name reads as null.
     */
    val bounds: SnapshotStateMap<String, Rect> = mutableStateMapOf<String, Rect>()
}

/** The one TutorialAnchors of the activity, provided by MainActivity. */
val LocalTutorialAnchors = staticCompositionLocalOf { TutorialAnchors() }

/** Records this control's bounds under [key] in the activity's TutorialAnchors. */
fun Modifier.tutorialAnchor(key: String): Modifier = composed {
    val anchors = LocalTutorialAnchors.current
    onGloballyPositioned { anchors.bounds[key] = it.boundsInRoot() }
}
