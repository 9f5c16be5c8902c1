package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Reads the new client's name field. */
internal fun readNewNombre(s: MutableState<String>): String = s.value
