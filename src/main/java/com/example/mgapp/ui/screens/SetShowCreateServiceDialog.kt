package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Shows or hides the create-service dialog. */
internal fun setShowCreateServiceDialog(s: MutableState<Boolean>, v: Boolean) {
    s.value = v
}
