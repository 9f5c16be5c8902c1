/*
 * Ends a shift off the main thread and clears isOnShift; a null technician or database returns
 * before any work.
 */
package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.TechnicianUser
import com.example.mgapp.data.db.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun endShift(
    technician: TechnicianUser?,
    database: AppDatabase?,
    isOnShift: MutableState<Boolean>
) {
    val tech = technician ?: return
    val db = database ?: return
    withContext(Dispatchers.IO) {
        endShiftRecord(db, tech)
    }
    // Reached only if endShiftRecord returns without throwing.
    isOnShift.value = false
}
