package com.example.mgapp.ui.screens

import android.content.Context
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.util.NotificationHelper

fun showRequestNotification(
    context: Context,
    notif: NotificationEntity,
    request: DesatascosRequestEntity
) {
    // Title and message come from the stored notification; only the id comes from the request.
    NotificationHelper.showNotification(context, notif.title, notif.message, request.id)
}
