package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Reads the new client's second phone field. */
internal fun readNewTelefono2(s: MutableState<String>): String = s.value
