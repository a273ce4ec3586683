package com.alrara.app

import android.app.Application
import com.alrara.app.data.StateStore

class AlraRaApp : Application() {
    /** Where the view model loads and saves the whole state. */
    val store by lazy { StateStore(this) }
}
