package com.example.mgapp.ui.screens

import android.content.Context

import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.util.NotificationHelper

fun showRequestNotification(
    context: Context,
    notification: NotificationEntity,
    request: DesatascosRequestEntity
) {
    // Passes the request's id, not the notification's, alongside the stored notification's title
    // and message.
    // Title and message come from the stored notification; only the id comes from the request.
    NotificationHelper.showNotification(
        context,
        notification.title,
        notification.message,
        request.id
    )
}
