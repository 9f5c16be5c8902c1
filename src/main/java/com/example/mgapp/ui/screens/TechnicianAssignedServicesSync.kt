/*
 * Refreshes a technician's assigned services and raises assignment alerts in two passes. After
 * pulling assignments, it loads the technician's requests that are not "completada". It alerts on
 * those whose sync id is absent from prevSyncIds, so prevSyncIds must be taken before this call,
 * and then publishes the list. A second pass replays "service_assigned" notifications returned by
 * the unread lookup whose id is above lastCheckedNotificationId. Both passes share the persisted
 * alert keys, and Compose state is written only on Main.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.TechnicianUser
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.data.sync.SyncManager
import com.example.mgapp.util.TechnicianAssignmentAlerts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun syncAssignedServices(
    db: AppDatabase,
    context: Context,
    tech: TechnicianUser,
    prevSyncIds: Set<String>,
    assignmentNotification: MutableState<NotificationEntity?>,
    lastCheckedNotificationId: MutableState<Long>,
    showAssignmentAlert: MutableState<Boolean>,
    assignedRequests: MutableState<List<DesatascosRequestEntity>>
) {
    SyncManager.pullAssignmentsOnly(db, context)

    // The same filtered list is published to assignedRequests, so completed requests also leave
    // the UI list.
    val requests = db.desatascosRequestDao()
        .getByTechnicianId(tech.id)
        .filter { it.status != "completada" }

    // Requests with a sync id that was not present before this sync
    val newAssigned = requests.filter { req ->
        req.syncId != null && !prevSyncIds.contains(req.syncId)
    }

    // A request with a null sync id is never alerted here. For example, prevSyncIds {"a"} with
    // requests "a" and "b" alerts only "b".
    newAssigned
        .filter { req ->
            val key = TechnicianAssignmentAlerts.assignmentKey(req.syncId, req.id)
            !TechnicianAssignmentAlerts.alreadyAlerted(context, key)
        }
        .forEach { req ->
            val key = TechnicianAssignmentAlerts.assignmentKey(req.syncId, req.id)
            // The key is stored before the insert, so if a later step throws, this request is
            // still not alerted again.
            TechnicianAssignmentAlerts.markAlertShown(context, key)
            val notification = NotificationEntity(
                clientId = tech.id,
                requestId = req.id,
                title = "Nuevo servicio asignado",
                message = "Se te ha asignado un servicio en ${req.address}. Cliente: ${req.clientName}",
                type = "service_assigned"
            )
            val notifId = db.notificationDao().insert(notification)
            // The row is marked read at once because this pass has already alerted it.
            db.notificationDao().markAsRead(notifId)
            withContext(Dispatchers.Main) {
                showAssignmentNotification(context, notification, req)
            }
            withContext(Dispatchers.Main) {
                assignmentNotification.value = notification.copy(id = notifId)
                // Only a strictly higher id advances the checkpoint and raises the alert flag;
                // assignmentNotification is replaced either way.
                if (notifId > lastCheckedNotificationId.value) {
                    lastCheckedNotificationId.value = notifId
                    showAssignmentAlert.value = true
                }
            }
        }

    withContext(Dispatchers.Main) {
        assignedRequests.value = requests
    }

    // The threshold is read after the first pass may have raised it, so rows inserted above carry
    // ids at or below it.
    val unread = db.notificationDao().getUnreadByClientId(tech.id)
        .filter { it.type == "service_assigned" && it.id > lastCheckedNotificationId.value }
    unread.forEach { notif ->
        val req = db.desatascosRequestDao().getById(notif.requestId)
        // Fall back to a key built from the request id when no assignment key is available
        val dedupeKey = req?.let { TechnicianAssignmentAlerts.assignmentKey(it.syncId, it.id) }
            ?: "id_${notif.requestId}"
        if (!TechnicianAssignmentAlerts.alreadyAlerted(context, dedupeKey)) {
            TechnicianAssignmentAlerts.markAlertShown(context, dedupeKey)
            withContext(Dispatchers.Main) {
                assignmentNotification.value = notif
                if (notif.id > lastCheckedNotificationId.value) {
                    lastCheckedNotificationId.value = notif.id
                    showAssignmentAlert.value = true
                }
            }
            db.notificationDao().markAsRead(notif.id)
        } else {
            // Notifications already alerted are still marked read, so both branches consume the
            // notification.
            db.notificationDao().markAsRead(notif.id)
        }
    }
}
