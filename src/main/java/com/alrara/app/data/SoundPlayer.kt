/*
 * Plays one alert sound at a time through MediaPlayer, taking either a user-chosen URI or a
 * bundled raw resource picked by string id. play first stops any current sound, sets alarm-usage
 * audio attributes and the source, then prepares synchronously and starts. The running instance is
 * kept in player so that stop can halt and release it. A failure during setup or prepare releases
 * the half-built player and plays the bundled chime instead; that fallback is not stored, so stop
 * cannot end it.
 */
package com.alrara.app.data

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import com.alrara.app.R

/**
 * Spielt Hinweistöne: mitgelieferte Sounds oder eine vom Nutzer gewählte
 * Audiodatei. Schlägt das fehl, wird der Standard-Gong gespielt.
 */
class SoundPlayer(private val context: Context) {

    /**
     * Current instance; cleared by stop and by its own completion listener.
     */
    private var player: MediaPlayer? = null

    fun play(soundId: String, customUri: String?) {
        stop()
        val mp = MediaPlayer()
        try {
            mp.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            // A custom id with a blank URI falls through to rawRes, which maps it to the chime.
            if (soundId == SOUND_CUSTOM && !customUri.isNullOrBlank()) {
                mp.setDataSource(context, Uri.parse(customUri))
            } else {
                val afd = context.resources.openRawResourceFd(rawRes(soundId))
                // use closes the descriptor once setDataSource returns or throws.
                afd.use { mp.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
            }
        } catch (e: Exception) {
            mp.release()
            playFallback()
            return
        }
        try {
            mp.setOnCompletionListener {
                it.release()
                // The identity check keeps an older player's completion from clearing a newer one.
                if (player === it) player = null
            }
            mp.prepare()
            mp.start()
            // Set only after start succeeds, so a failed prepare leaves player null, as stop left
            // it.
            player = mp
        } catch (e: Exception) {
            // Nicht dekodierbare Dateien scheitern bei prepare(); dann Ersatzton.
            mp.release()
            playFallback()
        }
    }

    fun preview(soundId: String, customUri: String?) = play(soundId, customUri)

    fun stop() {
        player?.let {
            runCatching {
                // runCatching swallows errors here so that player is still cleared afterwards.
                if (it.isPlaying) it.stop()
                it.release()
            }
        }
        player = null
    }

    fun release() = stop()

    private fun playFallback() {
        runCatching {
            // create may return null, and then nothing plays.
            MediaPlayer.create(context, R.raw.sound_chime)?.let { mp ->
                mp.setOnCompletionListener { it.release() }
                mp.start()
            }
        }
    }

    companion object {
        const val SOUND_CHIME = "chime"
        const val SOUND_BELL = "bell"
        const val SOUND_HORN = "horn"
        const val SOUND_FANFARE = "fanfare"
        const val SOUND_CHIPS = "chips"
        const val SOUND_DRUMROLL = "drumroll"
        const val SOUND_QUACK = "quack"
        const val SOUND_KAZOO = "kazoo"
        const val SOUND_WHISTLE = "whistle"
        const val SOUND_AIRHORN = "airhorn"
        const val SOUND_CUSTOM = "custom"

        /** Eingebaute Sounds (id to Anzeigename). */
        val builtIn = listOf(
            SOUND_CHIME to "Gong",
            SOUND_BELL to "Glocke",
            SOUND_HORN to "Horn",
            SOUND_FANFARE to "Fanfare",
            SOUND_CHIPS to "Jetons",
            SOUND_DRUMROLL to "Wirbel",
            SOUND_QUACK to "Ente",
            SOUND_KAZOO to "Kazoo",
            SOUND_WHISTLE to "Triller",
            SOUND_AIRHORN to "Lufthorn",
        )

        /**
         * Any unlisted id, including chime and custom, resolves to the chime resource.
         */
        fun rawRes(soundId: String) = when (soundId) {
            SOUND_BELL -> R.raw.sound_bell
            SOUND_HORN -> R.raw.sound_horn
            SOUND_FANFARE -> R.raw.sound_fanfare
            SOUND_CHIPS -> R.raw.sound_chips
            SOUND_DRUMROLL -> R.raw.sound_drumroll
            SOUND_QUACK -> R.raw.sound_quack
            SOUND_KAZOO -> R.raw.sound_kazoo
            SOUND_WHISTLE -> R.raw.sound_whistle
            SOUND_AIRHORN -> R.raw.sound_airhorn
            else -> R.raw.sound_chime
        }
    }
}
