package com.alrara.app.data

/**
 * Appearance of one large display face: digit color plus font size in sp.
 */
data class FaceLook(
    val color: Long = COLOR_TEXT,
    val sizeSp: Float = 80f
) {
    companion object {
        /**
         * Colors are 32-bit ARGB values held in a Long. The leading FF is full opacity.
         */
        const val COLOR_TEXT = 0xFFE2E8F0L
        const val COLOR_GOLD = 0xFFF2C94CL

        /** Preset color palette. */
        val palette: List<Long> = listOf(
            COLOR_TEXT,
            COLOR_GOLD,
            0xFFF5E6C8L,
            0xFFF59E0BL,
            0xFFFB923CL,
            0xFFF43F5EL,
            0xFF7C3AEDL,
            0xFFA78BFAL,
            0xFF60A5FAL,
            0xFF22D3EEL,
            0xFF4ADE80L,
            0xFF111111L
        )
    }
}
