package com.alrara.app

import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alrara.app.data.PersistedState
import com.alrara.app.data.defaultHomeGame
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** The app's own store, as AlraRaApp holds it. */
val store get() = ApplicationProvider.getApplicationContext<AlraRaApp>().store

/** A saved home game, paused on its first level, with the walkthrough done. */
fun savedHomeGame(autoStart: Boolean = true) = PersistedState(
    structures = listOf(defaultHomeGame()),
    autoStartOnRoundChange = autoStart,
    tutorialCompleted = true,
)

/** Starts MainActivity over what the store holds. */
fun launchApp(): ActivityScenario<MainActivity> {
    // AndroidViewModelFactory keeps the first test's Application in a static field; every test
    // has an Application of its own.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    return ActivityScenario.launch(MainActivity::class.java)
}

fun ActivityScenario<MainActivity>.viewModel(): AppViewModel {
    var vm: AppViewModel? = null
    onActivity { vm = ViewModelProvider(it)[AppViewModel::class.java] }
    return vm!!
}

/** Lets [millis] of clock time pass on the main looper, as the ticker sees it. */
fun passTime(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** A horizontal swipe: from the timer to Settings and back, and out of the structure editor. */
fun ComposeTestRule.swipeAcrossTheScreen() {
    onRoot().performTouchInput { swipeLeft() }
    waitForIdle()
}

/** RaisedText draws its text twice (shadow and face); this is the first of them. */
fun ComposeTestRule.onRaisedText(text: String): SemanticsNodeInteraction = onAllNodesWithText(text).onFirst()

/** The players the app made, as Robolectric's ShadowMediaPlayer sees them. */
val soundPlayers = mutableListOf<ShadowMediaPlayer>()

/** Records the players the app makes from now on. */
fun watchSounds() {
    soundPlayers.clear()
    ShadowMediaPlayer.setCreateListener { _, shadow -> soundPlayers += shadow }
}

/** True when a player of [source] was started and is still playing. */
fun playing(source: DataSource) = soundPlayers.any { it.dataSource == source && it.state == ShadowMediaPlayer.State.STARTED }

/**
 * Makes the raw sound [id] known to ShadowMediaPlayer as the data source SoundPlayer gives it
 * (the resource's descriptor, told apart by its offset), and returns that source.
 */
fun knownRawSound(id: Int): DataSource {
    DataSource.setFileDescriptorTransform { _, offset -> "raw@$offset" }
    watchSounds()
    val offset = ApplicationProvider.getApplicationContext<AlraRaApp>().resources.openRawResourceFd(id).use { it.startOffset }
    return DataSource.toDataSource("raw@$offset").also { ShadowMediaPlayer.addMediaInfo(it, ShadowMediaPlayer.MediaInfo(60_000, 0)) }
}
