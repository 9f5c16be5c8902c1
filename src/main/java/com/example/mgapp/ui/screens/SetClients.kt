package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.UserEntity

/** Writes the list of clients shown. */
internal fun setClients(s: MutableState<List<UserEntity>>, v: List<UserEntity>) { s.value = v }
