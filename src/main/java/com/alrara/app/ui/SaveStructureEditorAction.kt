package com.alrara.app.ui

import com.alrara.app.AppViewModel

/**
 * Lets the editor's save step be passed where a () -> Unit handler is expected.
 */
private class SaveStructureEditorAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.saveStructureEditor()
    }
}
