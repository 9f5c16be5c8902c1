/*
 * Shows a device notification built from the stored notification's title and message, handing the
 * refreshed request's id to NotificationHelper along with them.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.util.NotificationHelper

fun showRefreshedNotification(
    context: Context,
    notification: NotificationEntity,
    refreshed: DesatascosRequestEntity
) {
    NotificationHelper.showNotification(
        context,
        notification.title,
        notification.message,
        refreshed.id
    )
}
