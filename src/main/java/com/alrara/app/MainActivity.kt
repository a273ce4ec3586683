/*
 * Hosts the whole app in one Compose tree. It collects the view model's state, shows the screen
 * that the state names, and draws the tutorial overlay over every screen. One TutorialAnchors
 * object lives as long as the activity and is handed down through LocalTutorialAnchors, so the
 * screens and the overlay share the same anchor map. A message in the state is shown once as a
 * toast and then cleared through the view model, and stopping the activity asks the view model to
 * catch up.
 */
package com.alrara.app

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.alrara.app.ui.BackgroundPickerScreen
import com.alrara.app.ui.LocalTutorialAnchors
import com.alrara.app.ui.SettingsScreen
import com.alrara.app.ui.StructureEditorScreen
import com.alrara.app.ui.TimerScreen
import com.alrara.app.ui.TutorialAnchors
import com.alrara.app.ui.TutorialOverlay
import com.alrara.app.ui.theme.PokerTheme
import com.alrara.app.ui.theme.night

class MainActivity : ComponentActivity() {

    private val viewModel: AppViewModel by viewModels()
    /**
     * Created once per activity and provided below, so recomposition never replaces the map that
     * anchored controls and the overlay share.
     */
    private val anchors = TutorialAnchors()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PokerTheme {
                val state by viewModel.state.collectAsState()
                CompositionLocalProvider(LocalTutorialAnchors provides anchors) {
                    Box(Modifier.fillMaxSize().background(night)) {
                        when (state.screen) {
                            Screen.Timer -> TimerScreen(state, viewModel)
                            Screen.Settings -> SettingsScreen(state, viewModel)
                            Screen.Backgrounds -> BackgroundPickerScreen(state, viewModel)
                            Screen.StructureEditor -> StructureEditorScreen(state, viewModel)
                        }
                        // This sits after the screen in the same Box, so it is drawn above
                        // whichever screen is shown.
                        TutorialOverlay(state, viewModel)
                    }
                }
                // The effect is keyed on the message. dismissMessage sets it back to null, which
                // reruns the effect, and that run returns early, so each message toasts only once.
                LaunchedEffect(state.message) {
                    val message = state.message ?: return@LaunchedEffect
                    Toast.makeText(this@MainActivity, message, Toast.LENGTH_SHORT).show()
                    viewModel.dismissMessage()
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        viewModel.catchUpIfNeeded()
    }
}
