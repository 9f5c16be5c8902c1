package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Expands or collapses the danger zone. */
internal fun setExpandedDangerZone(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
