/*
 * Lists the selectable table looks, each with a stored id and a German display title; fromId turns
 * a saved id back into an entry.
 */
package com.alrara.app.data

/**
 * Tisch-Looks mit gespeicherter id und Anzeigename.
 */
enum class TableTheme(val id: String, val title: String) {
    FELT("felt", "Smaragd"),
    ROYAL("royal", "Königspurpur"),
    MIDNIGHT("midnight", "Mitternacht"),
    RUBY("ruby", "Rubin"),
    ONYX("onyx", "Onyx"),
    SAPPHIRE("sapphire", "Saphir"),
    JADE("jade", "Jade"),
    AMBER("amber", "Bernstein"),
    NEON("neon", "Neonfilz"),
    COPPER("copper", "Kupfer"),
    SUITS("suits", "Farben"),
    PIK("pik", "Pik"),
    HERZ("herz", "Herz"),
    KREUZ("kreuz", "Kreuz"),
    KARO("karo", "Karo"),
    CHIPS("chips", "Chips"),
    STACK("stack", "Stapel"),
    CARDS("cards", "Karten"),
    ACE("ace", "Ass"),
    BACKS("backs", "Rücken");

    companion object {
        /**
         * A null or unknown id, such as "velvet", yields FELT, so missing or stale saved values
         * still resolve.
         */
        fun fromId(id: String?): TableTheme = entries.firstOrNull { it.id == id } ?: FELT
    }
}
