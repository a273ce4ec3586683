package com.alrara.app.data

/**
 * A single blind level.
 */
data class BlindLevel(
    val smallBlind: Int,
    val bigBlind: Int,
    val ante: Int = 0,
    /** How many minutes this level lasts. */
    val durationMinutes: Int = 15,
    /**
     * Step for +/- changes of each field (1, 5, 10 or 100).
     */
    val step: Int = 1
) {
    /**
     * Example: 100, 200 and ante 20 give "100 / 200 · Ante 20". An ante of 0 or less is left out.
     */
    fun formatBlinds(): String {
        val sb = formatChips(smallBlind)
        val bb = formatChips(bigBlind)
        val anteTxt = if (ante > 0) " · Ante ${formatChips(ante)}" else ""
        return "$sb / $bb$anteTxt"
    }
}
