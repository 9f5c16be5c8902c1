package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Shows or hides the "eliminar todas las facturas" dialog. */
internal fun setShowDeleteAllDialog(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
