package com.alrara.app.data

/**
 * Der gesamte persistierte Zustand der App.
 */
data class PersistedState(
    val structures: List<TournamentStructure> = emptyList(),
    val activeStructureId: String = "",
    val soundEnabled: Boolean = true,
    val soundId: String = SoundPlayer.SOUND_CHIME,
    val customSoundUri: String? = null,
    val levelIndex: Int = 0,
    val remainingMillis: Long? = null,
    val isRunning: Boolean = false,
    val savedAtWallClock: Long = 0L,
    val backdropStyle: String = BackdropStyle.NONE.id,
    val autoStartOnRoundChange: Boolean? = null,
    val tableTheme: String? = null,
    val faceLooks: FaceLooks? = null,
    val wipeColor: Long? = null,
    val tutorialCompleted: Boolean? = null,
)
