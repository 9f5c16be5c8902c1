package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Writes the syncing flag. */
internal fun setIsSyncing(s: MutableState<Boolean>, v: Boolean) { s.value = v }
