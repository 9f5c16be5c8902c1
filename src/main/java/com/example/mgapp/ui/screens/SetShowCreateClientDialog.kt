package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Shows or hides the "nuevo cliente" dialog. */
internal fun setShowCreateClientDialog(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
