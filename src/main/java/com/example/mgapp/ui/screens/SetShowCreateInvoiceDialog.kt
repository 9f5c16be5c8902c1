package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Shows or hides the create-invoice dialog. */
internal fun setShowCreateInvoiceDialog(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
