package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Reads the new client's email field. */
internal fun readNewEmail(s: MutableState<String>): String = s.value
