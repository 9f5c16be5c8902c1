package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Shows or hides the selective-delete confirmation dialog. */
internal fun setShowDeleteConfirmDialog(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
