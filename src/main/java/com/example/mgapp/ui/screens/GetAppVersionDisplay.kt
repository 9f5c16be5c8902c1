package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Reads the app version text to publish. */
internal fun getAppVersionDisplay(s: MutableState<String>): String = s.value
