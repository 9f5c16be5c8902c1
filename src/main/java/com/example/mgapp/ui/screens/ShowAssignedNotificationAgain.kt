package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.util.NotificationHelper

/** Shows the stored notification as an OS alert for the current request. */
private fun showAssignedNotificationAgain(
    context: Context,
    notification: NotificationEntity,
    currentRequest: MutableState<DesatascosRequestEntity>
) {
    // Uses currentRequest's id, not notification.requestId; after switching requests the alert
    // opens the newly shown one.
    NotificationHelper.showNotification(context, notification.title, notification.message, currentRequest.value.id)
}
