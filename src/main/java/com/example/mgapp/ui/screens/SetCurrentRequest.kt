package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.DesatascosRequestEntity

/** Writes the request shown on screen. */
internal fun setCurrentRequest(s: MutableState<DesatascosRequestEntity>, v: DesatascosRequestEntity) { s.value = v }
