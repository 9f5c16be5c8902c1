/*
 * Sets the same in-app alert state as showAssignmentNotification, but takes the id separately from
 * the entity.
 */
package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.NotificationEntity

fun showAssignmentNotificationWithId(
    notif: NotificationEntity,
    notifId: Long,
    assignmentNotification: MutableState<NotificationEntity?>,
    lastCheckedNotificationId: MutableState<Long>,
    showAssignmentAlert: MutableState<Boolean>
) {
    // copy keeps the other fields and swaps in notifId, so the stored alert and the last checked
    // id agree; an entity with id 5 and notifId 42 becomes id 42.
    assignmentNotification.value = notif.copy(id = notifId)
    lastCheckedNotificationId.value = notifId
    showAssignmentAlert.value = true
}
