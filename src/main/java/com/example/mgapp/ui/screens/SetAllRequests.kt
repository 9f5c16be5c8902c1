package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.DesatascosRequestEntity

/** Writes the list of requests shown. */
internal fun setAllRequests(s: MutableState<List<DesatascosRequestEntity>>, v: List<DesatascosRequestEntity>) { s.value = v }
