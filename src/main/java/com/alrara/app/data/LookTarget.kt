package com.alrara.app.data

/**
 * A display face whose look can be customized.
 */
enum class LookTarget(val title: String) {
    /**
     * Each entry needs its own field in FaceLooks, read by get and written by update.
     */
    SMALL_BLIND("Small Blind"),
    BIG_BLIND("Big Blind"),
    TIMER("Timer");
}
