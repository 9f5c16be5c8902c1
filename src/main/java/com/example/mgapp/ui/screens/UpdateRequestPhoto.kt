package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.SyncManager

/** Saves and pushes the request's new work-photo ids, then hands the re-read row to onRequestUpdated. */
internal suspend fun updateRequestPhoto(
    request: DesatascosRequestEntity,
    workPhotoUris: String,
    db: AppDatabase,
    onRequestUpdated: (DesatascosRequestEntity) -> Unit
) {
    val updatedRequest = request.copy(workPhotoUris = workPhotoUris)
    db.desatascosRequestDao().update(updatedRequest)
    SyncManager.pushRequest(db, updatedRequest)
    db.desatascosRequestDao().getById(request.id)?.let(onRequestUpdated)
}
