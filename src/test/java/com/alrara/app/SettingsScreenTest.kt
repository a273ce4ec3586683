/*
 * Drives the settings screen with Compose test actions under Robolectric and checks the view model
 * state, toasts, store contents and drawn pixels that result. Each test first saves a
 * PersistedState into the app's store and then launches MainActivity, which opens on the timer; a
 * horizontal swipe brings up settings. Actions find their targets by the German labels on screen,
 * so a changed label breaks the test that taps it. Sound tests register media info with
 * ShadowMediaPlayer before launch, so that the players the app creates can reach the started
 * state.
 */
package com.alrara.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrara.app.data.BackdropStyle
import com.alrara.app.data.PersistedState
import com.alrara.app.data.TableTheme
import com.alrara.app.data.newUserStructure
import com.alrara.app.ui.toHsv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(AndroidJUnit4::class)
class SettingsScreenTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The same label can sit on several nodes, and index picks one of them; scrolling first brings
     * rows below the visible part into reach. Waiting for idle lets the click's state change and
     * recomposition settle before the caller asserts.
     */
    private fun tap(text: String, index: Int = 0) {
        rule.onAllNodesWithText(text)[index].performScrollTo().performClick()
        rule.waitForIdle()
    }

    @Test
    fun createdStructuresBecomeActiveAndABlankNameIsNumbered() {
        // Only the tutorial flag is set, so the store holds no structures and the welcome hint
        // stays hidden.
        store.save(PersistedState(tutorialCompleted = true))
        launchApp().use { app ->
            val vm = app.viewModel()
            rule.swipeAcrossTheScreen()
            // onNode insists on exactly one match, so the settings screen has a single text field,
            // which takes the name for the next structure.
            rule.onNode(hasSetTextAction()).performTextInput("Freitag")
            tap("Neu anlegen")
            assertEquals("Gespeichert: Freitag", ShadowToast.getTextOfLatestToast())
            // Tapped again with no new text, the structure gets a numbered name, Struktur 2 as the
            // second in the list, and becomes the active one.
            tap("Neu anlegen")
            assertEquals(listOf("Freitag", "Struktur 2"), vm.state.value.structures.map { it.name })
            assertEquals("Struktur 2", vm.state.value.structure?.name)
            // Back on the timer, the new structure's single level shows: blinds 10 and 20 and a
            // 15-minute clock.
            rule.swipeAcrossTheScreen()
            rule.onRaisedText("10").assertExists()
            rule.onRaisedText("20").assertExists()
            rule.onRaisedText("15:00").assertExists()
        }
    }

    @Test
    fun structuresAreLoadedRenamedAndDeleted() {
        // Two structures are saved with level index 3, so the test can see that loading resets the
        // level.
        store.save(savedHomeGame().copy(structures = savedHomeGame().structures + newUserStructure("Zweite"), levelIndex = 3))
        launchApp().use { app ->
            val vm = app.viewModel()
            rule.swipeAcrossTheScreen()
            // Each structure row has its own Laden button; index 1 is the second row, Zweite.
            tap("Laden", 1)
            assertEquals("Zweite", vm.state.value.structure?.name)
            // Loading starts the structure paused on its first level, whatever level was saved.
            assertEquals(0, vm.state.value.levelIndex)
            assertFalse(vm.state.value.isRunning)
            assertEquals("Geladen: Zweite", ShadowToast.getTextOfLatestToast())
            rule.onNode(hasSetTextAction()).performTextInput("Samstag")
            // Renaming changes the active structure, Zweite, in place and keeps its position in
            // the list.
            tap("Aktive umbenennen")
            assertEquals(listOf("Home Game", "Samstag"), vm.state.value.structures.map { it.name })
            // Index 0 deletes the first row, Home Game, and leaves only the renamed structure.
            tap("Löschen", 0)
            assertEquals(listOf("Samstag"), vm.state.value.structures.map { it.name })
            assertEquals("Struktur gelöscht", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun theBackgroundPickerSetsTheTableTheme() {
        store.save(savedHomeGame())
        launchApp().use { app ->
            val vm = app.viewModel()
            rule.swipeAcrossTheScreen()
            tap("Hintergrund wählen")
            assertEquals(Screen.Backgrounds, vm.state.value.screen)
            // Choosing a theme sets it and returns to settings, where the chosen theme's name then
            // shows.
            tap("Rubin")
            assertEquals(TableTheme.RUBY, vm.state.value.tableTheme)
            assertEquals(Screen.Settings, vm.state.value.screen)
            rule.onNodeWithText("Rubin").assertExists()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theTimersBackdropCoversTheElapsedShareInTheChosenColour() {
        // The home game's level runs 900_000 ms; with 675_000 left, 225_000 ms have passed, which
        // is a quarter.
        store.save(savedHomeGame().copy(tableTheme = "ruby", remainingMillis = 675_000L))
        launchApp().use { app ->
            val vm = app.viewModel()
            rule.swipeAcrossTheScreen()
            // Selects the backdrop that covers the elapsed share starting from the top edge.
            tap("Oben nach unten")
            assertEquals(BackdropStyle.TOP_DOWN, vm.state.value.backdropStyle)
            // The picker's saturation / brightness field lies below its label.
            rule.onNodeWithText("Hintergrund wählen").performScrollTo()
            val label = rule.onNodeWithText("Abdeckfarbe").fetchSemanticsNode().boundsInRoot
            // The click lands 60 px right of the label's left edge and 60 px below its bottom,
            // inside the field, so the pick is not black.
            rule.onRoot().performTouchInput { click(Offset(label.left + 60f, label.bottom + 60f)) }
            val wipe = vm.state.value.wipeColor
            assertNotEquals(0xFF000000L, wipe)
            // Back to the timer, where the backdrop is drawn.
            rule.swipeAcrossTheScreen()
            rule.waitForIdle()
            // A quarter of the level is gone: the top quarter is covered, the table shows below.
            app.onActivity { activity ->
                val view = activity.window.decorView
                // Draws the whole window into a bitmap to read real pixels back; this needs the
                // NATIVE graphics mode set on this test.
                val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(screen))
                // height / 8 lies inside the covered top quarter, so it must carry the wipe
                // colour; wipe is an ARGB Long, and toInt keeps its 32 bits.
                assertEquals(wipe.toInt(), screen.getPixel(5, view.height / 8))
                // Mid-height lies below the covered quarter, so it must show the table colour
                // given here and not the wipe.
                assertEquals(0xFF8B102A.toInt(), screen.getPixel(5, view.height / 2))
            }
        }
    }

    @Test
    fun thePickerKeepsItsHueWhenTheColourTurnsBlack() {
        store.save(savedHomeGame())
        launchApp().use { app ->
            val vm = app.viewModel()
            rule.swipeAcrossTheScreen()
            rule.onNodeWithText("Hintergrund wählen").performScrollTo()
            val label = rule.onNodeWithText("Abdeckfarbe").fetchSemanticsNode().boundsInRoot
            // The saturation / brightness field starts 8 dp below the label; the middle of the hue
            // bar lies 153 dp below that.
            val top = label.bottom + with(rule.density) { 8.dp.toPx() }
            // The first click lands in the field, and the second on the hue bar, so the hue that
            // is held comes from the bar.
            val field = Offset(label.left + 60f, top + 60f)
            val hueBar = Offset(label.left + 100f, top + with(rule.density) { 153.dp.toPx() })
            rule.onRoot().performTouchInput { click(field) }
            rule.onRoot().performTouchInput { click(hueBar) }
            // Index 0 of toHsv is the hue in degrees; a value clearly above zero makes a later
            // fall back to zero visible.
            val held = vm.state.value.wipeColor.toHsv()[0]
            assertTrue(held > 30f)
            // Dragged down past the field's bottom edge, the colour is black.
            rule.onRoot().performTouchInput { down(field); moveBy(Offset(0f, 40f)); moveTo(hueBar + Offset(0f, 100f)); up() }
            assertEquals(0xFF000000L, vm.state.value.wipeColor)
            rule.onRoot().performTouchInput { click(field) }
            // A fresh tap in the field gives the colour brightness again; its hue must lie within
            // 2 degrees of the held one, so turning black must not have reset it.
            assertEquals(held, vm.state.value.wipeColor.toHsv()[0], 2f)
        }
    }

    @Test
    fun soundIsSwitchedChosenAndPickedFromAFile() {
        // Registers the bell resource with ShadowMediaPlayer and starts recording the players the
        // app creates.
        val bell = knownRawSound(R.raw.sound_bell)
        val own = Uri.parse("content://com.example.files/ring.ogg")
        // ShadowMediaPlayer needs media info for a data source before a player can be prepared
        // from it, so the URI is registered with a 60 s duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApplicationProvider.getApplicationContext(), own), ShadowMediaPlayer.MediaInfo(60_000, 0))
        store.save(savedHomeGame())
        launchApp().use { app ->
            val vm = app.viewModel()
            rule.swipeAcrossTheScreen()
            // Sound is switched off, yet choosing a sound afterwards still plays it.
            tap("Ton bei Rundenende")
            assertFalse(vm.state.value.soundEnabled)
            tap("Glocke")
            assertEquals("bell", vm.state.value.soundId)
            assertTrue(playing(bell))

            tap("Eigene Datei")
            app.onActivity { activity ->
                val picker = shadowOf(activity).nextStartedActivityForResult
                assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
                assertEquals("audio/*", picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)?.single() ?: picker.intent.type)
                shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(own))
            }
            rule.waitForIdle()
            assertEquals("custom", vm.state.value.soundId)
            assertEquals(own.toString(), vm.state.value.customSoundUri)
            // Forgets the players recorded so far, so the check below sees only the player made
            // for the preview.
            soundPlayers.clear()
            tap("Anhören")
            assertTrue(playing(DataSource.toDataSource(ApplicationProvider.getApplicationContext(), own)))
        }
    }

    @Test
    fun autoStartIsSwitchedOff() {
        store.save(savedHomeGame())
        launchApp().use { app ->
            rule.swipeAcrossTheScreen()
            tap("Nächste Runde startet automatisch")
            assertFalse(app.viewModel().state.value.autoStartOnRoundChange)
        }
        // A second launch reads the store, so the switch must have been saved and not just held in
        // memory.
        launchApp().use { app -> assertFalse(app.viewModel().state.value.autoStartOnRoundChange) }
    }

    @Test
    fun resetClearsEverything() {
        // A non-default theme and sound are saved so that the reset has something to undo.
        store.save(savedHomeGame().copy(tableTheme = "ruby", soundId = "horn"))
        launchApp().use { app ->
            val vm = app.viewModel()
            rule.swipeAcrossTheScreen()
            tap("Alles zurücksetzen")
            assertEquals(emptyList<Any>(), vm.state.value.structures)
            assertEquals(TableTheme.MIDNIGHT, vm.state.value.tableTheme)
            // After the reset, the sound falls back to chime.
            assertEquals("chime", vm.state.value.soundId)
            assertEquals("Alles zurückgesetzt", ShadowToast.getTextOfLatestToast())
        }
        // Checked after the scenario has closed: the reset reached the store as well.
        assertTrue(store.load().structures.isEmpty())
    }
}
