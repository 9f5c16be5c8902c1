package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.UserEntity

/** Returns the clients offered by the picker. */
internal fun readClientsList(state: MutableState<List<UserEntity>>): List<UserEntity> = state.value
