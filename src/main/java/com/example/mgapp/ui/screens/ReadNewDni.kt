package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Reads the new client's DNI field. */
internal fun readNewDni(s: MutableState<String>): String = s.value
