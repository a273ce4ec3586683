/*
 * UI tests that drive the real MainActivity through an empty Compose rule, check the view model's
 * state, and use Robolectric's toast shadow. Each test first writes a PersistedState through store
 * and then launches the app. The helpers reach the editor by swiping to settings and tapping
 * Bearbeiten, and they find controls by content description and position, optionally only inside a
 * dialog. The cases cover edits staying on a working copy until the save icon, the prompt for
 * unsaved edits, keeping the last round, the index shift when an earlier level is removed, and a
 * face look surviving a relaunch.
 */
package com.alrara.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrara.app.data.BlindLevel
import com.alrara.app.data.FaceLook
import com.alrara.app.data.PersistedState
import com.alrara.app.data.newUserStructure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class EditorJobsTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private fun openEditor() {
        rule.swipeAcrossTheScreen()
        // onNodeWithText needs exactly one match, so this works only while settings lists a single
        // structure.
        rule.onNodeWithText("Bearbeiten").performClick()
    }

    /** The [n]th control described as [desc]; in the round dialog when [inDialog]. */
    private fun control(desc: String, n: Int, inDialog: Boolean = false): SemanticsNodeInteraction {
        val all = rule.onAllNodesWithContentDescription(desc)
        // n counts matches in semantics order. The dialog filter skips the editor's same-named
        // steppers behind the round dialog.
        return (if (inDialog) all.filter(hasAnyAncestor(isDialog())) else all)[n]
    }

    /**
     * hasText matches the whole text, so "1" does not match "10". onFirst takes the first
     * clickable node that matches.
     */
    private fun round(number: Int) = rule.onAllNodes(hasText("$number") and hasClickAction()).onFirst()

    private fun ActivityScenario<MainActivity>.pressBack() {
        rule.waitForIdle()
        // Back goes through the dispatcher on the main thread. Waiting idle before and after lets
        // Compose settle on both sides.
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    @Test
    fun editorChangesTheCopyAndTheSaveIconWritesItBack() {
        // A remaining time of one minute makes the final check meaningful: saving must reset it to
        // the edited default of 16 minutes.
        store.save(savedHomeGame().copy(remainingMillis = 60_000L))
        launchApp().use { app ->
            val vm = app.viewModel()
            openEditor()
            control("Mehr", 0).performClick()
            rule.onNodeWithText("16 min").assertExists()
            // The assert below expects 8 levels: from the stored 10, these steppers net one fewer,
            // and deleting round 2 removes another.
            control("Mehr", 1).performClick()
            control("Weniger", 1).performClick()
            control("Weniger", 1).performClick()
            rule.onNodeWithText("10x").performClick()

            round(1).performClick()
            rule.onNodeWithText("Runde 1").assertExists()
            control("Mehr", 0, inDialog = true).performClick()
            control("Mehr", 1, inDialog = true).performClick()
            control("Mehr", 2, inDialog = true).performClick()
            rule.onNodeWithText("Speichern").performClick()
            round(2).performClick()
            rule.onNodeWithContentDescription("Runde löschen").performClick()

            // editingStructure is the editor's working copy, separate from state.structure until
            // saving.
            val edited = vm.state.value.editingStructure!!
            assertEquals(8, edited.levels.size)
            assertEquals(BlindLevel(20, 30, 10, 16, 10), edited.levels[0])
            assertEquals(BlindLevel(25, 50, 0, 16, 10), edited.levels[1])
            // Nothing reaches the stored structure before the save icon.
            assertEquals(10, vm.state.value.structure!!.levels.size)

            // By content description this is the save icon, not the dialog's text button of the
            // same name.
            rule.onNodeWithContentDescription("Speichern").performClick()
            rule.waitForIdle()
            val state = vm.state.value
            assertEquals(Screen.Settings, state.screen)
            assertEquals(edited, state.structure)
            // 16 minutes in milliseconds, which matches the edited default above.
            assertEquals(16 * 60_000L, state.remainingMillis)
            assertEquals("Gespeichert: Home Game", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun leavingWithUnsavedEditsAsksAndWithoutEditsJustLeaves() {
        store.save(savedHomeGame())
        launchApp().use { app ->
            val vm = app.viewModel()
            openEditor()
            // Without edits, back leaves the editor directly with no prompt.
            app.pressBack()
            assertEquals(Screen.Settings, vm.state.value.screen)

            rule.onNodeWithText("Bearbeiten").performClick()
            control("Mehr", 0).performClick()
            app.pressBack()
            rule.onNodeWithText("Ungespeicherte Änderungen").assertExists()
            // Discarding keeps the stored default at 15.
            rule.onNodeWithText("Nicht speichern").performClick()
            assertEquals(Screen.Settings, vm.state.value.screen)
            assertEquals(15, vm.state.value.structure!!.defaultMinutes)

            rule.onNodeWithText("Bearbeiten").performClick()
            control("Mehr", 0).performClick()
            // A swipe with unsaved edits also prompts. This "Speichern" is the prompt's save
            // button, so the 16 minutes are kept.
            rule.swipeAcrossTheScreen()
            rule.onNodeWithText("Speichern").performClick()
            assertEquals(Screen.Settings, vm.state.value.screen)
            assertEquals(16, vm.state.value.structure!!.defaultMinutes)
        }
    }

    @Test
    fun theLastRoundIsNeverRemoved() {
        store.save(PersistedState(structures = listOf(newUserStructure("Solo"))))
        launchApp().use { app ->
            val vm = app.viewModel()
            openEditor()
            round(1).performClick()
            // With only one round, the dialog offers no delete button at all.
            rule.onNodeWithContentDescription("Runde löschen").assertDoesNotExist()
            // Calling the view model directly on the main thread shows that it refuses too, not
            // just the UI.
            app.onActivity { vm.removeLevel(0) }
            assertEquals(1, vm.state.value.editingStructure!!.levels.size)
        }
    }

    @Test
    fun removingAnEarlierLevelOutsideTheEditorKeepsTheCurrentOne() {
        // Removing level 1 while level 3 is current shifts the index to 2, so the same level, with
        // a big blind of 100, stays current.
        store.save(savedHomeGame().copy(levelIndex = 3))
        launchApp().use { app ->
            val vm = app.viewModel()
            app.onActivity { vm.removeLevel(1) }
            assertEquals(2, vm.state.value.levelIndex)
            assertEquals(100, vm.state.value.level!!.bigBlind)
        }
    }

    @Test
    fun doubleTapOnBigBlindOpensTheLookEditorAndTheLookIsKept() {
        store.save(savedHomeGame())
        launchApp().use { app ->
            val vm = app.viewModel()
            // The double tap goes to the "Big Blind" label on the timer.
            rule.onNodeWithText("Big Blind").performTouchInput { doubleClick() }
            rule.onNode(isDialog()).assertExists()
            repeat(30) { rule.onNodeWithContentDescription("Größer").performClick() }
            assertEquals(180f, vm.state.value.faceLooks.bigBlind.sizeSp)
            // A tap in the picker's saturation / brightness field sets the colour.
            val farbe = rule.onNodeWithText("Farbe").fetchSemanticsNode().boundsInRoot
            // Both bounds are in root coordinates. Subtracting the dialog's origin turns the tap
            // point into the dialog-local offset that performTouchInput expects: 40 px right of
            // the label's start and 60 px below its bottom.
            val dialog = rule.onNode(isDialog()).fetchSemanticsNode().boundsInRoot
            rule.onNode(isDialog()).performTouchInput {
                click(Offset(farbe.left - dialog.left + 40f, farbe.bottom - dialog.top + 60f))
            }
            assertNotEquals(FaceLook.COLOR_TEXT, vm.state.value.faceLooks.bigBlind.color)
            rule.onNodeWithText("Fertig").performClick()
            assertNull(vm.state.value.editingLook)
        }
        // This read happens after the first scenario has closed, so it checks what was written to
        // the store.
        val kept = store.load().faceLooks!!.bigBlind
        // A second launch must rebuild the same look from that stored state.
        launchApp().use { app ->
            assertEquals(kept, app.viewModel().state.value.faceLooks.bigBlind)
            assertEquals(180f, kept.sizeSp)
        }
    }
}
