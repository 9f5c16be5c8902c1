package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Writes the finish dialog's uploading flag. */
internal fun setFinishDialogUploading(s: MutableState<Boolean>, v: Boolean) { s.value = v }
