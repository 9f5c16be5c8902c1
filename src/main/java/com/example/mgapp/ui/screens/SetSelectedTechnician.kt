package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.UserEntity

/** Sets the technician selected in the technicians list (null clears it). */
internal fun setSelectedTechnician(s: MutableState<UserEntity?>, v: UserEntity?) { s.value = v }
