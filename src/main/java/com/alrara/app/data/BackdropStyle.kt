/*
 * Lists the background animation styles, each carrying a stored id plus a German title and hint
 * text. fromId turns a stored id back into a style and also accepts some extra ids.
 */
package com.alrara.app.data

/**
 * Style of the full-screen background animation.
 */
enum class BackdropStyle(val id: String, val title: String, val hint: String) {
    NONE(
        id = "none",
        title = "Keine Animation",
        hint = "Das Bild bleibt die ganze Runde sichtbar."
    ),
    TOP_DOWN(
        id = "top_down",
        title = "Oben nach unten",
        hint = "Die Abdeckfarbe kommt von oben. Das Bild bleibt unten."
    ),
    BOTTOM_UP(
        id = "bottom_up",
        title = "Unten nach oben",
        hint = "Die Abdeckfarbe kommt von unten. Das Bild bleibt oben."
    ),
    LEFT_RIGHT(
        id = "left_right",
        title = "Links nach rechts",
        hint = "Die Abdeckfarbe kommt von links."
    ),
    RIGHT_LEFT(
        id = "right_left",
        title = "Rechts nach links",
        hint = "Die Abdeckfarbe kommt von rechts."
    ),
    CLOCK(
        id = "clock",
        title = "Kreis",
        hint = "Die Abdeckfarbe wächst im Kreis von 12 Uhr über den ganzen Schirm."
    );

    companion object {
        /**
         * Matching is by exact string, so null or any unmatched id, such as "TOP_DOWN" in upper
         * case, yields NONE.
         */
        fun fromId(id: String?): BackdropStyle =
            when (id) {
                NONE.id -> NONE
                // Further ids that are also read as TOP_DOWN.
                TOP_DOWN.id, "drain", "curtain", "color", "pulse" -> TOP_DOWN
                BOTTOM_UP.id -> BOTTOM_UP
                LEFT_RIGHT.id -> LEFT_RIGHT
                RIGHT_LEFT.id -> RIGHT_LEFT
                // Besides its own id, "ring" is also read as CLOCK.
                CLOCK.id, "ring" -> CLOCK
                else -> NONE
            }
    }
}
