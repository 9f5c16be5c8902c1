/*
 * Marks a request as en route: saves a copy with status "en_ruta", stores a client notification
 * and shows it on the main thread, then re-reads the row and passes it to the callback.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.util.NotificationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun setEnRuta(
    request: DesatascosRequestEntity,
    database: AppDatabase,
    onRequestUpdated: (DesatascosRequestEntity) -> Unit,
    context: Context
) {
    val updated = request.copy(status = "en_ruta")
    database.desatascosRequestDao().update(updated)
    
    val notif = NotificationEntity(
        clientId = request.clientId,
        requestId = request.id,
        title = "Técnico en camino",
        message = "Nuestro técnico va en ruta hacia ${request.address}. Llegará pronto.",
        type = "status_update"
    )
    database.notificationDao().insert(notif)
    // Only the notification display switches to the main thread.
    withContext(Dispatchers.Main) {
        NotificationHelper.showNotification(context, notif.title, notif.message, request.id)
    }
    
    val freshReq = database.desatascosRequestDao().getById(request.id)
    // If getById returns null, the callback is not called.
    freshReq?.let { onRequestUpdated(it) }
}
