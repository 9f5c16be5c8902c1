/*
 * Makes the notification the current assignment alert, records its own id as last checked, and
 * sets the flag that shows the alert.
 */
package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.NotificationEntity

suspend fun showNewAssignment(notification: NotificationEntity, assignmentNotification: MutableState<NotificationEntity?>, lastCheckedNotificationId: MutableState<Long>, showAssignmentAlert: MutableState<Boolean>) {
    assignmentNotification.value = notification
    lastCheckedNotificationId.value = notification.id
    showAssignmentAlert.value = true
}
