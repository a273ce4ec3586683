package com.alrara.app.data

/**
 * Full display customization: one [FaceLook] (color + size) per [LookTarget].
 *
 * The timer defaults to gold and smaller than the blind faces.
 */
data class FaceLooks(
    val smallBlind: FaceLook = FaceLook(color = FaceLook.COLOR_TEXT, sizeSp = 80f),
    val bigBlind: FaceLook = FaceLook(color = FaceLook.COLOR_TEXT, sizeSp = 80f),
    val timer: FaceLook = FaceLook(color = FaceLook.COLOR_GOLD, sizeSp = 56f)
) {
    /**
     * Exhaustive when: adding a LookTarget forces a new branch here and in update.
     */
    operator fun get(target: LookTarget): FaceLook =
        when (target) {
            LookTarget.SMALL_BLIND -> smallBlind
            LookTarget.BIG_BLIND -> bigBlind
            LookTarget.TIMER -> timer
        }

    /**
     * Returns a changed copy and leaves this instance as it was.
     */
    fun update(target: LookTarget, look: FaceLook): FaceLooks =
        when (target) {
            LookTarget.SMALL_BLIND -> copy(smallBlind = look)
            LookTarget.BIG_BLIND -> copy(bigBlind = look)
            LookTarget.TIMER -> copy(timer = look)
        }
}
