package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.UserEntity

/** Replaces the clients offered by the picker. */
internal fun setClientsList(state: MutableState<List<UserEntity>>, value: List<UserEntity>) {
    state.value = value
}
