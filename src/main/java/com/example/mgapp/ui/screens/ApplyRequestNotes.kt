/*
 * Replaces a request's notes, saves the copy locally, pushes it through SyncManager, then passes
 * the row read back from the database to the caller.
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.SyncManager

internal suspend fun applyRequestNotes(
    request: DesatascosRequestEntity,
    updated: String,
    database: AppDatabase,
    onRequestUpdated: (DesatascosRequestEntity) -> Unit
) {
    val updatedReq = request.copy(notes = updated)
    database.desatascosRequestDao().update(updatedReq)
    SyncManager.pushRequest(database, updatedReq)
    // The row is reloaded by id instead of reusing updatedReq, and a null result skips the
    // callback.
    database.desatascosRequestDao().getById(request.id)?.let(onRequestUpdated)
}
