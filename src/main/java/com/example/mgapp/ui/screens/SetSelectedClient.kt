package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.UserEntity

/** Sets the client chosen in the picker; null clears it. */
internal fun setSelectedClient(state: MutableState<UserEntity?>, value: UserEntity?) {
    state.value = value
}
