/*
 * Closes out a request: marks it completada with the notes, both signature URIs and start and end
 * times, saves it to Room, pushes it through SyncManager, and returns the updated copy.
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.SyncManager

internal suspend fun completeRequest(
    request: DesatascosRequestEntity,
    notes: String,
    clientSignatureUri: String,
    technicianSignatureUri: String,
    database: AppDatabase,
): DesatascosRequestEntity {
    val now = System.currentTimeMillis()
    // A startTime of zero or less counts as never started, so start and end both become the same
    // now.
    val startTime = if (request.startTime > 0) request.startTime else now
    val updated = request.copy(
        status = "completada",
        notes = notes,
        startTime = startTime,
        endTime = now,
        clientSignatureUri = clientSignatureUri,
        technicianSignatureUri = technicianSignatureUri,
    )
    database.desatascosRequestDao().update(updated)
    SyncManager.pushRequest(database, updated)
    return updated
}
