package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.ClientUser
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.SyncManager
import com.example.mgapp.util.NotificationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Task that pulls from Firestore, shows unread notifications,
 * and reloads request list from Room.
 */
internal data class HomeScreenSyncTask(
    val database: AppDatabase,
    val context: Context,
    val client: ClientUser,
    val clientRequests: MutableState<List<DesatascosRequestEntity>>
) { suspend fun run() = withContext(Dispatchers.IO) {
    // Pull first, so the unread query and the request list include freshly synced rows.
    SyncManager.pullFromFirestore(database, context)
    val unread = database.notificationDao().getUnreadByClientId(client.id)
    // Each notification is marked read right after it is shown, so later runs skip it.
    for (notifEntity in unread) { NotificationHelper.showNotification(context, notifEntity.title, notifEntity.message, notifEntity.requestId); database.notificationDao().markAsRead(notifEntity.id) }
    val allRequests = database.desatascosRequestDao().getByClientId(client.id)
    withContext(Dispatchers.Main) {
        // Pendiente requests are listed only when assignedTechnicianId is not 0L; statuses not
        // named here are dropped.
        val filteredRequests = allRequests.filter { request ->
            request.status == "en_ruta" || request.status == "en_proceso" || 
            request.status == "completada" || (request.status == "pendiente" && request.assignedTechnicianId != 0L)
        }
        clientRequests.value = filteredRequests
    }
}
}
