package com.alrara.app.ui

/** Coach-mark content and placement anchor for a guided step. */
internal data class CoachCopy(
    val title: String,
    val body: String,
    val action: String? = null,
    val anchor: String? = null,
    val passThrough: Boolean = false,
)
