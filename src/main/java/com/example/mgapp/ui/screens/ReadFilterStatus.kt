package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Reads the status filter; null means no filter. */
internal fun readFilterStatus(s: MutableState<String?>): String? = s.value
