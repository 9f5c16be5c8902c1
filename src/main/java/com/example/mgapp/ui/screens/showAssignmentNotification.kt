package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.NotificationEntity

fun showAssignmentNotification(
    notification: NotificationEntity,
    assignmentNotification: MutableState<NotificationEntity?>,
    lastCheckedNotificationId: MutableState<Long>,
    showAssignmentAlert: MutableState<Boolean>
) {
    assignmentNotification.value = notification
    lastCheckedNotificationId.value = notification.id
    // The flag is raised last, so the alert finds the notification and id already set.
    showAssignmentAlert.value = true
}
