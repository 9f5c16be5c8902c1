/*
 * Marks a request en_ruta with the technician's position and time, saves and syncs it, stores a
 * client notification row, and shows that notification locally on the main thread. It then reads
 * the request back from Room and passes it to onRequestUpdated.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.data.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The departure position is the technician's live location, stamped with now.
 */
internal suspend fun setEnRutaAndNotify(
    request: DesatascosRequestEntity,
    techLat: Double,
    techLng: Double,
    now: Long,
    database: AppDatabase,
    onRequestUpdated: (DesatascosRequestEntity) -> Unit,
    context: Context,
) {
      // Marcar como EN RUTA
        val updated = request.copy(
            status = "en_ruta",
            technicianLocationUpdatedAt = now,
            technicianLat = techLat,
            technicianLng = techLng
        )
        // This save must come before the final getById, which reads this same row back.
        database.desatascosRequestDao().update(updated)
        SyncManager.pushRequest(database, updated)

        // Notificar al cliente
        val notif = NotificationEntity(
            clientId = request.clientId,
            requestId = request.id,
            title = "Técnico en camino",
            message = "Nuestro técnico va en ruta hacia ${request.address}. Llegará pronto.",
            type = "status_update"
        )
        database.notificationDao().insert(notif)

        // **Mostrar notificación local al técnico**
        withContext(Dispatchers.Main) {
            // The enclosing withContext runs this on Dispatchers.Main; after it returns, the
            // reload below runs on the caller's dispatcher again.
            showEnRutaNotification(context, notif, request)
        }

        // Refrescar vista del técnico
        database.desatascosRequestDao().getById(request.id)?.let { refreshed ->
            onRequestUpdated(refreshed)
        }
    }
