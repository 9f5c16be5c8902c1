package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Opens or closes the technician edit dialog. */
internal fun setShowEditDialog(s: MutableState<Boolean>, v: Boolean) { s.value = v }
