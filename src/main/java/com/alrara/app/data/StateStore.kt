package com.alrara.app.data

import android.content.Context
import com.google.gson.Gson

/** Keeps the [PersistedState] as JSON in the app's SharedPreferences. */
class StateStore(context: Context) {

    private val prefs = context.getSharedPreferences("alrara_state", Context.MODE_PRIVATE)
    private val gson = Gson()

    /** Nothing saved yet loads as a fresh PersistedState. */
    fun load(): PersistedState =
        prefs.getString(KEY, null)?.let { gson.fromJson(it, PersistedState::class.java) } ?: PersistedState()

    fun save(state: PersistedState) {
        prefs.edit().putString(KEY, gson.toJson(state)).apply()
    }

    private companion object {
        const val KEY = "state"
    }
}
