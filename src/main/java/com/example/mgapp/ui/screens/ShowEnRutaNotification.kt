/*
 * Shows the stored notification's title and message as a device notification linked to the request
 * id, through NotificationHelper.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.util.NotificationHelper

internal fun showEnRutaNotification(
    context: Context,
    notif: NotificationEntity,
    request: DesatascosRequestEntity,
) {
    NotificationHelper.showNotification(context, notif.title, notif.message, request.id)
}
