/*
 * Stores a technician assignment on the selected request, where techId 0 means unassign, and
 * copies the stored row back into the UI state. For a known nonzero technician, it saves a
 * notification and shows it as a system alert. Finally it pushes the technician and the request
 * through SyncManager.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.data.sync.SyncManager
import com.example.mgapp.util.NotificationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Assign technician, persist notification, and push to backend. */
internal suspend fun assignTechnician(
    techId: Long,
    database: AppDatabase,
    currentRequest: MutableState<DesatascosRequestEntity?>,
    context: Context
) {
    // Requires a selected request; a null value throws before anything is written.
    val req = currentRequest.value!!
    database.desatascosRequestDao().update(
        req.copy(
            assignedTechnicianId = techId,
            // Clear stale GPS when unassigning.
            technicianLat = if (techId == 0L) 0.0 else req.technicianLat,
            technicianLng = if (techId == 0L) 0.0 else req.technicianLng,
            technicianLocationUpdatedAt = if (techId == 0L) 0L else req.technicianLocationUpdatedAt
        )
    )
    // Rereads the stored row. If it is missing, the state keeps the old request and no
    // notification or request push follows.
    val updated = database.desatascosRequestDao().getById(req.id)
    updated?.let { currentRequest.value = it }

    val tech = if (techId != 0L) database.userDao().getById(techId) else null
    if (tech != null && updated != null) {
        val notification = NotificationEntity(
            clientId = techId,
            requestId = updated.id,
            title = "Nuevo servicio asignado",
            message = "Se te ha asignado un nuevo servicio en ${updated.address}. Cliente: ${updated.clientName}",
            type = "service_assigned"
        )
        database.notificationDao().insert(notification)
        // Only the alert runs on the main dispatcher; the database writes stay on the caller's
        // context.
        withContext(Dispatchers.Main) {
            NotificationHelper.showNotification(context, notification.title, notification.message, updated.id)
        }
    }
    if (techId != 0L) {
        // Pushes the technician for any nonzero id that is found, whether or not the request was
        // reread.
        database.userDao().getById(techId)?.let { tech -> SyncManager.pushUser(database, tech) }
    }
    updated?.let { entity -> SyncManager.pushRequest(database, entity) }
}
