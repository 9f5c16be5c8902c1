/*
 * Two overloads raise assignment alerts: one sets the in-app alert state, and the other posts a
 * system notification through NotificationHelper.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.util.NotificationHelper

fun showAssignmentNotification(
    notification: NotificationEntity,
    assignmentNotification: MutableState<NotificationEntity?>,
    lastCheckedNotificationId: MutableState<Long>,
    showAssignmentAlert: MutableState<Boolean>
) {
    assignmentNotification.value = notification
    // The notification's own id becomes the last checked id, and the alert flag is raised only
    // after both values are set.
    lastCheckedNotificationId.value = notification.id
    showAssignmentAlert.value = true
}

/**
 * Uses the notification's title and message, but passes the request's id rather than the
 * notification's.
 */
suspend fun showAssignmentNotification(context: Context, notif: NotificationEntity, request: DesatascosRequestEntity) {
    NotificationHelper.showNotification(context, notif.title, notif.message, request.id)
}
