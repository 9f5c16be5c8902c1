package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.UserEntity

/** Writes the list of technicians shown. */
internal fun setTechnicians(s: MutableState<List<UserEntity>>, v: List<UserEntity>) { s.value = v }
