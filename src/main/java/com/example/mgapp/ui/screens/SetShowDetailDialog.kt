package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Shows or hides the request detail dialog. */
internal fun setShowDetailDialog(s: MutableState<Boolean>, v: Boolean) { s.value = v }
