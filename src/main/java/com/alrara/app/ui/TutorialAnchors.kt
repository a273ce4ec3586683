package com.alrara.app.ui

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

/** Live bounds of controls, keyed by name, so anything anchored to a control (such as a
 *  tutorial bubble) can read the current position from one shared snapshot-state map. */
class TutorialAnchors {
    /**
     * Writes here recompose any reader; an unregistered name reads as null.
     */
    val bounds: SnapshotStateMap<String, Rect> = mutableStateMapOf<String, Rect>()
}
