/*
 * Posts one notification per service request on a single channel, with a tap that reopens the
 * app's launcher activity. The request id, cut to Int, is both the notification id and the
 * PendingIntent request code, so a later post for the same request replaces the earlier one. Ids
 * beyond Int range wrap: 4294967297L becomes 1.
 */
package com.example.mgapp.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/** Notificaciones de los servicios (asignación, en ruta, factura…), una por solicitud. */
object NotificationHelper {

    private const val CHANNEL_ID = "mg_requests_channel"

    fun showNotification(context: Context, title: String, message: String, requestId: Long) {
        // Creating a channel whose id already exists makes no duplicate, so doing it on every post
        // is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Servicios", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // tap stays null when the package has no launch intent, and the notification then has no
        // tap action.
        val tap = launch?.let {
            // FLAG_IMMUTABLE is required from API 31; FLAG_UPDATE_CURRENT refreshes an existing
            // PendingIntent that has the same request code.
            PendingIntent.getActivity(context, requestId.toInt(), it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentIntent(tap)
            .setAutoCancel(true)
            .build()
        // Without POST_NOTIFICATIONS granted (API 33+) the notification is dropped.
        try {
            NotificationManagerCompat.from(context).notify(requestId.toInt(), notification)
        } catch (e: SecurityException) {
            android.util.Log.w("NotificationHelper", "Sin permiso de notificaciones", e)
        }
    }
}
