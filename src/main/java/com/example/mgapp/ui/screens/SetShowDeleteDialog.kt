package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Shows or hides the delete dialog. */
internal fun setShowDeleteDialog(s: MutableState<Boolean>, v: Boolean) { s.value = v }
