package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.DesatascosType

/** Adds type.id to the selection, or removes it if it is already there. */
internal fun toggleType(type: DesatascosType, selectedTypes: MutableState<Set<String>>) {
    selectedTypes.value = if (type.id in selectedTypes.value) selectedTypes.value - type.id else selectedTypes.value + type.id
}
