/*
 * Exercises the running clock: taps on it start and pause it, the Vor and Zurück buttons change
 * level, and a level end plays the chosen sound and then moves on, waits, or stops on the last
 * level. Clock time passes through passTime, which idles the main looper so that the app's ticker
 * runs; Compose's own clock is advanced separately for tap timing. The last two tests save a
 * running state stamped in the past and check how a fresh launch catches up.
 */
package com.alrara.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrara.app.data.LookTarget
import com.alrara.app.data.TableTheme
import com.alrara.app.ui.formatClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class TimerJobsTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Without that hour first, subtracting 10 minutes could give a negative stamp.
     */
    private fun minutesAgo(minutes: Int): Long {
        // Robolectric's wall clock starts near zero; let an hour pass first.
        passTime(60 * 60_000L)
        return System.currentTimeMillis() - minutes * 60_000L
    }

    /**
     * The clock is found by the text it shows right now.
     */
    private fun tapClock(text: String) {
        rule.onRaisedText(text).performClick()
        // The single tap fires once the double-tap timeout has passed.
        rule.mainClock.advanceTimeBy(500)
        rule.waitForIdle()
    }

    @Test
    fun tapRunsAndPausesTheClockAndTheButtonsChangeLevel() {
        store.save(savedHomeGame())
        launchApp().use { app ->
            val vm = app.viewModel()
            // A fresh first level reads 15:00.
            tapClock("15:00")
            assertTrue(vm.state.value.isRunning)
            passTime(5_000)
            val running = vm.state.value.remainingMillis
            // 5 s taken from 900_000 ms leaves 895_000 ms; the bounds allow 200 ms above and 5 s
            // below for tick timing.
            assertTrue("$running", running in 890_000L..895_200L)
            // The tap needs the exact shown text, so it is built with formatClock.
            tapClock(formatClock(running))
            assertFalse(vm.state.value.isRunning)
            val paused = vm.state.value.remainingMillis
            passTime(5_000)
            assertEquals(paused, vm.state.value.remainingMillis)
            rule.onRaisedText(formatClock(paused)).assertExists()

            // Vor loads the next level, with blinds 15 and 30.
            rule.onNodeWithText("Vor").performClick()
            rule.onRaisedText("15").assertExists()
            rule.onRaisedText("30").assertExists()
            // 5 s later the clock still shows 15:00, so changing level while paused leaves the
            // clock stopped.
            passTime(5_000)
            rule.onRaisedText("15:00").assertExists()
            // Zurück returns to the first level, again with a full 15:00.
            rule.onNodeWithText("Zurück").performClick()
            rule.onRaisedText("10").assertExists()
            rule.onRaisedText("15:00").assertExists()
            assertFalse(vm.state.value.isRunning)

            // Two steps forward first, so the reset has levels to undo.
            rule.onNodeWithText("Vor").performClick()
            rule.onNodeWithText("Vor").performClick()
            rule.swipeAcrossTheScreen()
            rule.onNodeWithText("Blinds von vorne").performScrollTo().performClick()
            assertEquals(0, vm.state.value.levelIndex)
            // Waiting lets the toast be posted before it is read.
            rule.waitForIdle()
            assertEquals("Blinds von vorne", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun levelEndPlaysTheChosenSoundAndStartsTheNextLevel() {
        val bell = knownRawSound(R.raw.sound_bell)
        // 3 s are left on the first level, with the bell chosen.
        store.save(savedHomeGame().copy(soundId = "bell", remainingMillis = 3_000))
        launchApp().use { app ->
            val vm = app.viewModel()
            tapClock("00:03")
            // 3.4 s covers the 3 s left plus tick slack; savedHomeGame has auto start on by
            // default, so level 2 starts by itself.
            passTime(3_400)
            assertTrue(playing(bell))
            assertEquals(1, vm.state.value.levelIndex)
            assertTrue(vm.state.value.isRunning)
            // More than 14 minutes left shows that the new level began from its full 15.
            assertTrue(vm.state.value.remainingMillis > 14 * 60_000L)
            rule.onRaisedText("15").assertExists()
        }
    }

    @Test
    fun levelEndWithoutAutoStartWaitsAndTheLastLevelStopsAtZero() {
        // Auto start is off and 2 s are left on the first level.
        store.save(savedHomeGame(autoStart = false).copy(remainingMillis = 2_000))
        launchApp().use { app ->
            val vm = app.viewModel()
            tapClock("00:02")
            passTime(3_000)
            // The level ended, so the next level is loaded but stays paused.
            assertEquals(1, vm.state.value.levelIndex)
            assertFalse(vm.state.value.isRunning)
            // A further 3 s leave 15:00 unchanged.
            passTime(3_000)
            rule.onRaisedText("15:00").assertExists()
        }
        // Index 9 is the last of the home game's ten levels.
        store.save(savedHomeGame().copy(levelIndex = 9, remainingMillis = 2_000))
        launchApp().use { app ->
            val vm = app.viewModel()
            tapClock("00:02")
            passTime(3_000)
            assertEquals(9, vm.state.value.levelIndex)
            assertFalse(vm.state.value.isRunning)
            rule.onRaisedText("00:00").assertExists()
            rule.waitForIdle()
            assertEquals("Letzte Runde beendet", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun aNewStartRestoresTheSavedStateAndCatchesUpARunningClock() {
        store.save(savedHomeGame())
        launchApp().use { app ->
            val vm = app.viewModel()
            rule.onNodeWithText("Vor").performClick()
            // onActivity runs these setters on the main thread.
            app.onActivity {
                vm.setTableTheme(TableTheme.RUBY)
                vm.selectSound("horn")
                vm.bumpLookSize(LookTarget.TIMER, up = true)
            }
        }
        // A second launch must restore the level, theme, sound and timer size saved by the first.
        launchApp().use { app ->
            val restored = app.viewModel().state.value
            assertEquals(1, restored.levelIndex)
            assertEquals(TableTheme.RUBY, restored.tableTheme)
            assertEquals("horn", restored.soundId)
            assertEquals(60f, restored.faceLooks.timer.sizeSp)
            assertEquals("Home Game", restored.structure?.name)
            rule.onRaisedText("15").assertExists()
        }
        // Saved running with 3 minutes left, 10 minutes ago: level 2 has 8 minutes left.
        store.save(store.load().copy(levelIndex = 0, remainingMillis = 3 * 60_000L, isRunning = true, savedAtWallClock = minutesAgo(10)))
        // Of the 10 minutes that passed, 3 finish level 1 and 7 are taken from level 2's 15, which
        // leaves 8; the lower bound allows 2 s for time spent during launch.
        launchApp().use { app ->
            val restored = app.viewModel().state.value
            assertEquals(1, restored.levelIndex)
            assertTrue(restored.isRunning)
            assertTrue(restored.remainingMillis in 7 * 60_000L + 58_000L..8 * 60_000L)
        }
    }

    @Test
    fun catchUpWithoutAutoStartMovesOneLevelAndPastTheLastLevelStops() {
        val tenMinutesAgo = minutesAgo(10)
        // One minute was left 10 minutes ago, with auto start off.
        store.save(savedHomeGame(autoStart = false).copy(remainingMillis = 60_000L, isRunning = true, savedAtWallClock = tenMinutesAgo))
        launchApp().use { app ->
            val restored = app.viewModel().state.value
            // The level ends and the next level waits, full at 15 minutes; the remaining 9 minutes
            // are not taken from it.
            assertEquals(1, restored.levelIndex)
            assertFalse(restored.isRunning)
            assertEquals(15 * 60_000L, restored.remainingMillis)
        }
        // On the last level the same gap ends the game, paused at zero, even with auto start on.
        store.save(savedHomeGame().copy(levelIndex = 9, remainingMillis = 60_000L, isRunning = true, savedAtWallClock = tenMinutesAgo))
        launchApp().use { app ->
            val restored = app.viewModel().state.value
            assertEquals(9, restored.levelIndex)
            assertFalse(restored.isRunning)
            assertEquals(0L, restored.remainingMillis)
        }
    }
}
