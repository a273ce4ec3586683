/*
 * Checks that SoundPlayer, asked to play a custom URI for which ShadowMediaPlayer has no media
 * info, plays the built-in chime instead. Only the chime's android.resource URI is registered, and
 * watchSounds records the created players so that playing can find a started chime.
 */
package com.alrara.app.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrara.app.AlraRaApp
import com.alrara.app.R
import com.alrara.app.playing
import com.alrara.app.watchSounds
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(AndroidJUnit4::class)
class SoundPlayerTest {

    @Test
    fun aSoundThatCannotBePlayedFallsBackToTheChime() {
        val context = ApplicationProvider.getApplicationContext<AlraRaApp>()
        val chime = DataSource.toDataSource("android.resource://${context.packageName}/${R.raw.sound_chime}")
        ShadowMediaPlayer.addMediaInfo(chime, ShadowMediaPlayer.MediaInfo(60_000, 0))
        watchSounds()
        SoundPlayer(context).play(SoundPlayer.SOUND_CUSTOM, "content://com.example.files/broken.ogg")
        assertTrue(playing(chime))
    }
}
