/*
 * Checks the plain data helpers without Android: the default home game's levels, a new user
 * structure, the German chip, blind and clock formats, and how stepToward rounds values to a step
 * while keeping a minimum.
 */
package com.alrara.app.data

import com.alrara.app.ui.formatClock
import org.junit.Assert.assertEquals
import org.junit.Test

class ModelsTest {

    @Test
    fun homeGameHasTenFifteenMinuteLevelsWithAntesFrom200() {
        val game = defaultHomeGame()
        assertEquals(10, game.levels.size)
        assertEquals(15, game.defaultMinutes)
        assertEquals(BlindLevel(10, 20, 0, 15), game.levels.first())
        assertEquals(BlindLevel(1000, 2000, 200, 15), game.levels.last())
        // Antes start on the seventh level, with 40.
        assertEquals(listOf(0, 0, 0, 0, 0, 0, 40, 60, 100, 200), game.levels.map { it.ante })
        assertEquals(List(10) { 15 }, game.levels.map { it.durationMinutes })
    }

    @Test
    fun newUserStructureStartsWithOne10Over20Level() {
        val structure = newUserStructure("Freitag", defaultMinutes = 20)
        assertEquals("Freitag", structure.name)
        assertEquals(20, structure.defaultMinutes)
        assertEquals(listOf(BlindLevel(10, 20, durationMinutes = 20)), structure.levels)
    }

    @Test
    fun chipsBlindsAndClockAreFormatted() {
        assertEquals("950", formatChips(950))
        // Thousands are grouped with dots.
        assertEquals("1.200", formatChips(1200))
        assertEquals("1.000.000", formatChips(1_000_000))
        assertEquals("100 / 200 · Ante 20", BlindLevel(100, 200, ante = 20).formatBlinds())
        assertEquals("1.000 / 2.000", BlindLevel(1000, 2000).formatBlinds())
        assertEquals("02:05", formatClock(125_000))
        // 59_999 ms shows 00:59, so partial seconds are dropped.
        assertEquals("00:59", formatClock(59_999))
        assertEquals("1:02:05", formatClock(3_725_000))
        // Negative time shows as 00:00.
        assertEquals("00:00", formatClock(-5_000))
    }

    @Test
    fun stepTowardRoundsToTheStepAndKeepsTheMinimum() {
        // Step 1 moves by one and keeps the minimum in both directions.
        assertEquals(14, stepToward(13, 1, up = true))
        assertEquals(1, stepToward(1, 1, up = false, minimum = 1))
        // -5 stepped up goes to the minimum 0, not to -4.
        assertEquals(0, stepToward(-5, 1, up = true, minimum = 0))
        // Larger steps round to their multiples; exact multiples move a full step.
        assertEquals(20, stepToward(13, 10, up = true))
        assertEquals(10, stepToward(13, 10, up = false))
        assertEquals(30, stepToward(20, 10, up = true))
        assertEquals(10, stepToward(20, 10, up = false))
        // 5 stepped down by 10 would give 0, which is raised to the minimum 1.
        assertEquals(1, stepToward(5, 10, up = false, minimum = 1))
        // A step outside CHIP_STEPS acts as 1.
        assertEquals(14, stepToward(13, 3, up = true))
        assertEquals(1, normalizeStep(3))
        assertEquals(100, normalizeStep(100))
    }
}
