package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Reads the new client's phone field. */
internal fun readNewTelefono(s: MutableState<String>): String = s.value
