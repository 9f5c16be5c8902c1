package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.UserEntity

/** Sets the technician being edited or deleted; null clears it. */
internal fun setSelectedTechnician(state: MutableState<UserEntity?>, value: UserEntity?) {
    state.value = value
}
