package com.alrara.app.ui

import com.alrara.app.AppViewModel

/**
 * Same call as SaveStructureEditorAction, since both forward to saveStructureEditor.
 */
private class SaveStructureEditorButtonAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.saveStructureEditor()
    }
}
