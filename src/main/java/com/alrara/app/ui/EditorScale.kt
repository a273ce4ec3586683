package com.alrara.app.ui

import androidx.compose.ui.unit.Dp

/**
 * Size tokens for the editor surfaces.
 */
internal data class EditorScale(
    val compact: Boolean,
    /** IconButton touch-target size. */
    val icon: Dp,
    /** Space between an anchor cell's icon and its trailing text/chevron. */
    val gap: Dp,
    /** Inset from the card edge (and the lead-in before a chevron). */
    val pad: Dp,
)
