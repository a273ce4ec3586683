/*
 * Walks the guided tour from an empty store by doing what each hint asks and checks the view
 * model's tutorialStep after each action. It then checks that a finished or skipped tour stays off
 * after a new launch. Each step advances only on its own action, so the taps here follow the order
 * of the steps the app moves through, and reordering them makes the step checks fail.
 */
package com.alrara.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TutorialTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private fun tap(text: String) {
        rule.onNodeWithText(text).performClick()
        rule.waitForIdle()
    }

    /**
     * Round rows are found by the text 1 together with a click action; the first such node is the
     * first round.
     */
    private fun tapFirstRound() = rule.onAllNodes(hasText("1") and hasClickAction()).onFirst().performClick()

    @Test
    fun theTourFollowsTheUsersOwnActionsToTheEnd() {
        launchApp().use { app ->
            val vm = app.viewModel()
            fun step() = vm.state.value.tutorialStep
            // The welcome hint holds the screen's touches until its button is tapped.
            rule.swipeAcrossTheScreen()
            // While the hint is up, the swipe does not leave the timer.
            assertEquals(Screen.Timer, vm.state.value.screen)
            tap("Los geht's")
            assertEquals(TutorialStep.SwipeSettings, step())
            rule.onNodeWithText("Einstellungen öffnen").assertExists()
            // After the hint's button, the same swipe opens settings and moves the tour on.
            rule.swipeAcrossTheScreen()
            assertEquals(TutorialStep.NameAndCreate, step())
            tap("Neu anlegen")
            assertEquals(TutorialStep.OpenEditor, step())
            tap("Bearbeiten")
            assertEquals(TutorialStep.ExplainTime, step())
            // Three Weiter taps page through the editor's explanations.
            tap("Weiter")
            tap("Weiter")
            tap("Weiter")
            assertEquals(TutorialStep.OpenRound, step())
            tapFirstRound()
            assertEquals(TutorialStep.ExplainRoundEdit, step())
            rule.onNodeWithText("Runde einstellen").assertExists()
            tap("Speichern")
            assertEquals(TutorialStep.SaveStructure, step())
            // The editor's save button is found by its content description.
            rule.onNodeWithContentDescription("Speichern").performClick()
            assertEquals(TutorialStep.ReturnTimer, step())
            rule.swipeAcrossTheScreen()
            assertEquals(TutorialStep.StartClock, step())
            rule.onRaisedText("15:00").performClick()
            // The clock tap only counts after 500 ms, once the double-tap timeout is over.
            rule.mainClock.advanceTimeBy(500)
            rule.waitForIdle()
            assertEquals(TutorialStep.Done, step())
            tap("Tour beenden")
            assertEquals(TutorialStep.Off, step())
        }
        // After a relaunch, the finished tour stays off and no welcome hint shows.
        launchApp().use { app ->
            assertEquals(TutorialStep.Off, app.viewModel().state.value.tutorialStep)
            rule.onNodeWithText("Willkommen").assertDoesNotExist()
        }
    }

    @Test
    fun skipEndsTheTourAtAnyStepAndSettingsRestartsIt() {
        launchApp().use { app ->
            tap("Überspringen")
            assertEquals(TutorialStep.Off, app.viewModel().state.value.tutorialStep)
        }
        launchApp().use { app ->
            val vm = app.viewModel()
            rule.onNodeWithText("Willkommen").assertDoesNotExist()
            // Creates a structure through the view model so that Bearbeiten has one to open.
            app.onActivity { vm.saveAsNewStructure() }
            rule.swipeAcrossTheScreen()
            // Restarting from settings brings the welcome hint back.
            rule.onAllNodesWithText("Tour neu starten")[0].performScrollTo().performClick()
            rule.waitForIdle()
            rule.onNodeWithText("Willkommen").assertExists()
            tap("Los geht's")
            rule.swipeAcrossTheScreen()
            tap("Bearbeiten")
            tap("Weiter")
            tap("Weiter")
            tap("Weiter")
            tapFirstRound()
            // The round dialog's own hint skips too.
            tap("Überspringen")
            assertEquals(TutorialStep.Off, vm.state.value.tutorialStep)
            // Skipping also saves the tour as completed to the store.
            assertTrue(store.load().tutorialCompleted == true)
        }
    }
}
