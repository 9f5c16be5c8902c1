package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Shows or hides the delete confirmation dialog. */
internal fun setShowDeleteDialog(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
