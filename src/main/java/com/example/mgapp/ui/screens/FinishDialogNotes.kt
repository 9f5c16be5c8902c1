package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Reads the notes typed in the finish dialog. */
internal fun finishDialogNotes(s: MutableState<String>): String = s.value
