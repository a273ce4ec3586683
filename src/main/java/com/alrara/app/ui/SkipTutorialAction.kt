package com.alrara.app.ui

import com.alrara.app.AppViewModel

/**
 * Wraps the tutorial skip so it can serve as a click handler.
 */
private class SkipTutorialAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.skipTutorial()
    }
}
