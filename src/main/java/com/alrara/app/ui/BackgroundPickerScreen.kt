/*
 * Shows a grid of table background themes and lets the user pick one. BackgroundPickerScreen reads
 * the active theme from UiState and sends every change through AppViewModel. A tap calls
 * setTableTheme and then showSettings, so the choice is stored before the screen leaves. The back
 * arrow and a horizontal swipe return to settings without changing the theme. Each grid cell is a
 * ThemePreviewCard that draws the theme's carpet through TiledCarpet.
 */
package com.alrara.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alrara.app.AppViewModel
import com.alrara.app.UiState
import com.alrara.app.data.TableTheme
import com.alrara.app.ui.theme.gold
import com.alrara.app.ui.theme.night
import com.alrara.app.ui.theme.panel
import com.alrara.app.ui.theme.textDim
import com.alrara.app.ui.theme.textMain

/**
 * Holds no state of its own: the highlighted card comes from state.tableTheme and is redrawn when
 * the view model publishes a new state.
 */
@Composable
fun BackgroundPickerScreen(state: UiState, viewModel: AppViewModel) {
    // The background comes before the inset paddings so the night colour also fills behind the
    // system bars, while the content starts inside them.
    Column(
        Modifier
            .fillMaxSize()
            .background(night)
            .onHorizontalSwipe { viewModel.showSettings() }
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 20.dp, vertical = 12.dp),
    ) {
        // Kompakter Returner: Pfeil links, Titel zentriert, jeweils in Finger-Groesse.
        Box(Modifier.fillMaxWidth()) {
            // The arrow sits at the Box's default top start, while the title column is centred
            // over the full width, so the title stays centred on the screen rather than in the
            // space beside the arrow.
            BackArrow(onClick = viewModel::showSettings)
            Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Hintergrund", color = textMain, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                Text("Tippe ein Muster, fertig.", color = textDim, fontSize = 13.sp)
            }
        }
        Spacer(Modifier.height(16.dp))

        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Columns follow the available width: 600dp gives 3 columns, 400dp gives 2 and 950dp
            // gives 4.
            val cols = when {
                maxWidth >= 900.dp -> 4
                maxWidth >= 560.dp -> 3
                else -> 2
            }
            // Auf Tablet/Querformat zentriertes, breites Raster.
            val contentWidth = if (cols >= 3) 1040.dp else 560.dp
            // widthIn comes before fillMaxWidth, so the grid fills the width only up to the cap
            // and is then centred by TopCenter; at 1200dp it gets 4 columns inside a centred
            // 1040dp band.
            LazyVerticalGrid(
                columns = GridCells.Fixed(cols),
                modifier = Modifier.align(Alignment.TopCenter).widthIn(max = contentWidth).fillMaxWidth(),
                contentPadding = PaddingValues(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Fuer jedes Thema eine Kachelvorschau. Antippen waehlt das Thema
                // und bringt direkt zurueck.
                items(
                    items = TableTheme.entries,
                    key = { it.id },
                ) { theme ->
                    val selected = state.tableTheme == theme
                    // Each card compares its theme with the stored theme by equality. If the
                    // stored theme is one of TableTheme.entries, exactly one card is highlighted.
                    // The item key is the theme id, so those ids must be unique.
                    ThemePreviewCard(
                        theme = theme,
                        selected = selected,
                        onClick = { viewModel.setTableTheme(theme); viewModel.showSettings() },
                    )
                }
            }
        }
    }
}

/** The round back arrow at the top left of the Backgrounds and Settings screens. */
@Composable
internal fun BackArrow(onClick: () -> Unit) {
    // A 44dp circle gives a finger-sized target, and the clip comes before clickable so the ripple
    // stays round.
    Box(
        Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(night.copy(alpha = 0.45f))
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The text is the content description read out by screen readers.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Zurück", tint = textMain)
    }
}

@Composable
private fun ThemePreviewCard(
    theme: TableTheme,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The border uses the same 18dp shape as the clip so it follows the rounded corners. Padding
    // comes after clickable, so the whole card, including its margin, responds to taps.
    Column(
        Modifier
            .clip(RoundedCornerShape(18.dp))
            .background(panel)
            .border(if (selected) 2.dp else 1.dp, if (selected) gold else night.copy(alpha = 0.4f), RoundedCornerShape(18.dp))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(10.dp),
    ) {
        // The fixed 112dp height and the 12dp clip keep the 72dp carpet tiles inside the rounded
        // preview area.
        Box(
            Modifier
                .fillMaxWidth()
                .height(112.dp)
                .clip(RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            // So sieht man in der Auswahl sofort das echte Teppich-Muster.
            TiledCarpet(theme, Modifier.fillMaxSize(), tileSide = 72.dp)
        }
        Spacer(Modifier.height(8.dp))
        // The selected card adds " · aktiv" to the title and turns it gold.
        Text(
            if (selected) "${theme.title} · aktiv" else theme.title,
            color = if (selected) gold else textMain,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
