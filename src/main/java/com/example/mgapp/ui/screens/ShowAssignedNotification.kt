package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.util.NotificationHelper

/** Shows the stored notification as an OS alert for the current request. */
private fun showAssignedNotification(
    context: Context,
    notification: NotificationEntity,
    currentRequest: MutableState<DesatascosRequestEntity>
) {
    // Links the alert to the request shown now, not notification.requestId, so both must be the
    // same request.
    NotificationHelper.showNotification(context, notification.title, notification.message, currentRequest.value.id)
}
