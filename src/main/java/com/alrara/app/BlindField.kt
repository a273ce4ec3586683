package com.alrara.app

/** The values of a blind level that [AppViewModel.adjustBlind] steps. */
enum class BlindField { SMALL, BIG, ANTE }
