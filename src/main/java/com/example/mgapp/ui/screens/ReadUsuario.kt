package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Returns the "usuario" field as typed, untrimmed. */
internal fun readUsuario(state: MutableState<String>): String = state.value
