/*
 * Reads the technician's shift record and mirrors its on-shift flag into UI state.
 */
package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.TechnicianUser
import com.example.mgapp.data.db.AppDatabase

fun loadShiftStatus(
    db: AppDatabase,
    tech: TechnicianUser,
    isOnShift: MutableState<Boolean>
) {
    val shift = db.technicianShiftDao().getByTechnicianId(tech.id)
    // A missing shift record counts as off shift.
    isOnShift.value = shift?.isOnShift ?: false
}
