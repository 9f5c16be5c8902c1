/*
 * Stores a new scheduled time on a request. It writes the change locally, pushes it through
 * SyncManager and reloads the row, then switches to the main dispatcher to update the caller and
 * show the confirmation.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveScheduledRequest(
    request: DesatascosRequestEntity,
    scheduledAt: Long,
    database: AppDatabase,
    onRequestUpdated: (DesatascosRequestEntity) -> Unit,
    snackbarHostState: androidx.compose.material3.SnackbarHostState
): SnackbarResult {
    val updated = request.copy(scheduledDateTime = scheduledAt)
    database.desatascosRequestDao().update(updated)
    SyncManager.pushRequest(database, updated)
    val r = database.desatascosRequestDao().getById(request.id)
    // saveAndCloseDialog calls this on Dispatchers.IO, so the callback and snackbar are moved back
    // to Main.
    return withContext(Dispatchers.Main) {
        notifyRequestScheduled(r, onRequestUpdated, snackbarHostState)
    }
}
