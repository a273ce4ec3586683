package com.alrara.app

/** The screens of the app; [UiState.screen] says which one is shown. */
enum class Screen { Timer, Settings, Backgrounds, StructureEditor }
