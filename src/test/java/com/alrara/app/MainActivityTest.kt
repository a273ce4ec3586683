/*
 * Launches the app over a store with nothing saved and checks that the first start shows the timer
 * screen, the empty-blinds text and the tour's welcome hint together.
 */
package com.alrara.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun firstStartOpensTheEmptyTimerWithTheWelcomeHint() {
        launchApp().use { app ->
            assertEquals(Screen.Timer, app.viewModel().state.value.screen)
            rule.onNodeWithText("Noch keine Blinds").assertExists()
            rule.onNodeWithText("Willkommen").assertExists()
        }
    }
}
