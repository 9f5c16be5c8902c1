/*
 * Saves the chosen schedule time off the main thread, then closes the time picker. A failed save
 * is reported in a snackbar instead of being rethrown, and the picker is then reset just as after
 * a success.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveAndCloseDialog(
    database: AppDatabase?,
    snackbarHostState: androidx.compose.material3.SnackbarHostState,
    request: DesatascosRequestEntity,
    scheduledAt: Long,
    onRequestUpdated: (DesatascosRequestEntity) -> Unit,
    showTimePickerState: MutableState<Boolean>,
    pendingDateMillisState: MutableState<Long?>
) {
    try {
        // With a null database nothing is saved and no snackbar appears, but the picker still
        // closes.
        database?.let { db ->
            withContext(Dispatchers.IO) {
                saveScheduledRequest(request, scheduledAt, db, onRequestUpdated, snackbarHostState)
            }
        }
    } catch (e: Exception) {
        snackbarHostState.showSnackbar("Error al guardar: ${e.message}")
    }
    showTimePickerState.value = false
    pendingDateMillisState.value = null
}
