package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.SyncManager

/**
 * Updates the local record to 'completada' with endTime, notes, and optional signature URIs, then pushes it
 * through [SyncManager] and returns the updated record.
 */
suspend fun updateAndPushRequest(
    request: DesatascosRequestEntity,
    notes: String?,
    clientSignatureUri: String?,
    technicianSignatureUri: String?,
    database: AppDatabase
): DesatascosRequestEntity {
    val now = System.currentTimeMillis()
    // Keeps an existing start time; a zero or negative value falls back to now, so startTime then
    // equals endTime and the duration is zero.
    val startTime = if (request.startTime > 0) request.startTime else now
    val updatedRequest = request.copy(
        status = "completada",
        endTime = now,
        startTime = startTime,
        notes = notes ?: "",
        clientSignatureUri = clientSignatureUri ?: "",
        technicianSignatureUri = technicianSignatureUri ?: ""
    )
    
    // Update locally
    database.desatascosRequestDao().update(updatedRequest)

    // Push the update and wait for it to finish
    SyncManager.pushRequest(database, updatedRequest)
    
    // Returns the in-memory copy that was written and pushed, not a fresh read from the database.
    return updatedRequest
}
