package com.alrara.app.ui

import com.alrara.app.AppViewModel

/**
 * Wraps the editor discard so it can serve as a handler.
 */
private class DiscardStructureEditorAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.discardStructureEditor()
    }
}
