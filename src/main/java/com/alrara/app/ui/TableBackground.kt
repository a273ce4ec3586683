package com.alrara.app.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.alrara.app.R
import com.alrara.app.data.TableTheme
import kotlin.math.ceil

@get:DrawableRes
val TableTheme.imageRes: Int
    get() = when (this) {
        TableTheme.FELT -> R.drawable.bg_table_felt
        TableTheme.ROYAL -> R.drawable.bg_table_royal
        TableTheme.MIDNIGHT -> R.drawable.bg_table_midnight
        TableTheme.RUBY -> R.drawable.bg_table_ruby
        TableTheme.ONYX -> R.drawable.bg_table_onyx
        TableTheme.SAPPHIRE -> R.drawable.bg_table_sapphire
        TableTheme.JADE -> R.drawable.bg_table_jade
        TableTheme.AMBER -> R.drawable.bg_table_amber
        TableTheme.NEON -> R.drawable.bg_table_neon
        TableTheme.COPPER -> R.drawable.bg_table_copper
        TableTheme.SUITS -> R.drawable.bg_table_suits
        TableTheme.PIK -> R.drawable.bg_table_pik
        TableTheme.HERZ -> R.drawable.bg_table_herz
        TableTheme.KREUZ -> R.drawable.bg_table_kreuz
        TableTheme.KARO -> R.drawable.bg_table_karo
        TableTheme.CHIPS -> R.drawable.bg_table_chips
        TableTheme.STACK -> R.drawable.bg_table_stack
        TableTheme.CARDS -> R.drawable.bg_table_cards
        TableTheme.ACE -> R.drawable.bg_table_ace
        TableTheme.BACKS -> R.drawable.bg_table_backs
    }

/**
 * Tiles the carpet image for [theme] across an area of any aspect
 * ratio. [tileSide] is the side length each rendered tile is drawn
 * at — smaller = more repetitions = a busier mat;
 * larger = fewer, bigger tiles.
 */
@Composable
fun TiledCarpet(
    theme: TableTheme,
    modifier: Modifier = Modifier,
    tileSide: Dp = 168.dp,
) {
    // Loaded here rather than inside Canvas, because imageResource is composable and the draw
    // lambda is not.
    val image = ImageBitmap.imageResource(theme.imageRes)
    Canvas(modifier = modifier) {
        val tilePx = tileSide.toPx()
        // Width and height are truncated to whole pixels and kept at least 1, so a very small
        // tileSide never yields a zero-size tile.
        val tileSize = IntSize(
            tilePx.toInt().coerceAtLeast(1),
            tilePx.toInt().coerceAtLeast(1),
        )
        // The extra column and row draw one tile past each edge. For example, width 1080 with
        // 441-pixel tiles gives ceil(2.45) = 3, plus 1 = 4 columns.
        val cols = ceil(size.width / tilePx).toInt() + 1
        val rows = 1 + ceil(size.height / tilePx).toInt()
        for (row in 0 until rows) {
            for (col in 0 until cols) {
                drawImage(
                    image = image,
                    dstOffset = IntOffset(
                        col * tileSize.width,
                        row * tileSize.height,
                    ),
                    dstSize = tileSize,
                )
            }
        }
    }
}
