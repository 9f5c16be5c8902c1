/*
 * Makes the notification the current assignment alert under the given id, records that id as last
 * checked, and raises the alert flag.
 */
package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.NotificationEntity

suspend fun markAssignmentNotification(notif: NotificationEntity, notifId: Long, assignmentNotification: MutableState<NotificationEntity?>, lastCheckedNotificationId: MutableState<Long>, showAssignmentAlert: MutableState<Boolean>) {
    assignmentNotification.value = notif.copy(id = notifId)
    lastCheckedNotificationId.value = notifId
    showAssignmentAlert.value = true
}
