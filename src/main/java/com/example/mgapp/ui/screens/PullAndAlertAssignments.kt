/*
 * Runs one assignment-check pass for a technician: it pulls assignments through SyncManager, then
 * reads that technician's local desatascos whose status is not "completada". Each request with a
 * non-null syncId missing from prevSyncIds, and not yet recorded by TechnicianAssignmentAlerts,
 * gets a notification row and two display calls on the main thread. The known-id state is then
 * refreshed from the open list. Finally, unread "service_assigned" rows newer than
 * lastCheckedNotificationId are shown once per dedupe key and marked read.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.TechnicianUser
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.data.sync.SyncManager
import com.example.mgapp.util.TechnicianAssignmentAlerts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Pulls assignments, alerts about open desatascos whose sync id was not known before, refreshes the
 * known sync ids and then alerts about unread "service_assigned" notifications not yet alerted.
 */
internal suspend fun pullAndAlertAssignments(
    db: AppDatabase,
    context: Context,
    tech: TechnicianUser,
    prevSyncIds: Set<String>,
    assignmentNotification: MutableState<NotificationEntity?>,
    lastCheckedNotificationId: MutableState<Long>,
    showAssignmentAlert: MutableState<Boolean>,
    knownAssignedSyncIds: MutableState<Set<String>>
) {
    SyncManager.pullAssignmentsOnly(db, context)
    val openDesatascos = db.desatascosRequestDao().getByTechnicianId(tech.id)
        .filter { it.status != "completada" }

    // A null syncId never counts as new, so a request without a sync id raises no alert in this
    // loop.
    val newAssignments = openDesatascos.filter { desatasco ->
        desatasco.syncId != null && !prevSyncIds.contains(desatasco.syncId)
    }
    // An unknown sync id still does not alert if its key is already recorded, which keeps one
    // request from alerting twice.
    val newToAlert = newAssignments.filter { desatasco ->
        !TechnicianAssignmentAlerts.alreadyAlerted(
            context,
            TechnicianAssignmentAlerts.assignmentKey(desatasco.syncId, desatasco.id)
        )
    }

    for (desatasco in newToAlert) {
        val assignmentKey = TechnicianAssignmentAlerts.assignmentKey(desatasco.syncId, desatasco.id)
        TechnicianAssignmentAlerts.markAlertShown(context, assignmentKey)
        val notification = NotificationEntity(
            clientId = tech.id,
            requestId = desatasco.id,
            title = "Nuevo servicio asignado",
            message = "Se te ha asignado un servicio en ${desatasco.address}. Cliente: ${desatasco.clientName}",
            type = "service_assigned"
        )
        // The row is marked read right after insert, so the unread query below does not pick it up
        // again.
        val notificationId = db.notificationDao().insert(notification)
        db.notificationDao().markAsRead(notificationId)
        withContext(Dispatchers.Main) {
            showAssignmentNotification(context, notification, desatasco)
        }
        withContext(Dispatchers.Main) {
            showAssignmentNotificationWithId(
                notification,
                notificationId,
                assignmentNotification = assignmentNotification,
                lastCheckedNotificationId = lastCheckedNotificationId,
                showAssignmentAlert = showAssignmentAlert
            )
        }
    }
    // Receives only the open list, which excludes status "completada".
    withContext(Dispatchers.Main) {
        updateKnownAssignedSyncIds(openDesatascos, knownAssignedSyncIds)
    }

    // Only ids above lastCheckedNotificationId count, and that value is read here before this
    // loop's display calls receive the state.
    val unreadAssignments = db.notificationDao().getUnreadByClientId(tech.id)
        .filter { notif ->
            notif.type == "service_assigned" &&
                notif.id > lastCheckedNotificationId.value
        }
    for (notif in unreadAssignments) {
        val request = db.desatascosRequestDao().getById(notif.requestId)
        // If the request is not found locally, the key falls back to "id_" plus requestId, so
        // requestId 42 gives "id_42".
        val dedupeKey = request?.let { TechnicianAssignmentAlerts.assignmentKey(it.syncId, it.id) }
            ?: "id_${notif.requestId}"
        // Rows already alerted are still marked read, so they stop coming back from
        // getUnreadByClientId.
        if (TechnicianAssignmentAlerts.alreadyAlerted(context, dedupeKey)) {
            db.notificationDao().markAsRead(notif.id)
            continue
        }
        TechnicianAssignmentAlerts.markAlertShown(context, dedupeKey)
        withContext(Dispatchers.Main) {
            showAssignmentNotification(
                notification = notif,
                assignmentNotification = assignmentNotification,
                lastCheckedNotificationId = lastCheckedNotificationId,
                showAssignmentAlert = showAssignmentAlert
            )
        }
        db.notificationDao().markAsRead(notif.id)
    }
}
