/*
 * Holds a named blind-level list, default minutes and a random id.
 */
package com.alrara.app.data

import java.util.UUID

data class TournamentStructure(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val defaultMinutes: Int = 15,
    val levels: List<BlindLevel>,
)
