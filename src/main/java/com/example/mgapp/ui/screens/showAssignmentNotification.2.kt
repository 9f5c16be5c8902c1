package com.example.mgapp.ui.screens

import android.content.Context
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.util.NotificationHelper

suspend fun showAssignmentNotification(context: Context, notif: NotificationEntity, request: DesatascosRequestEntity) {
    // The request id is passed with the text, tying the shown notification to that request.
    NotificationHelper.showNotification(context, notif.title, notif.message, request.id)
}
