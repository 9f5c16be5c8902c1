package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.DesatascosRequestEntity

/** Writes the request selected for the detail dialog. */
internal fun setSelectedRequest(s: MutableState<DesatascosRequestEntity?>, v: DesatascosRequestEntity?) { s.value = v }
