/*
 * Runs a full data sync as foreground work. Before the sync it shows a low-priority, ongoing
 * notification, and it creates the notification channel first where the platform has channels. It
 * then checks SyncManager, runs fullSync on the app database and, when that reports true, asks the
 * application to schedule the next fast sync. An unavailable sync or a false result both end as
 * success. Only an exception thrown inside the try leads to a retry.
 */
package com.example.mgapp.worker

import android.app.NotificationChannel
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.example.mgapp.MGApp
import com.example.mgapp.R
import com.example.mgapp.data.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sincronización (API del proyecto o Firestore).
 */
class FirestoreSyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    companion object {
        const val WORK_NAME = "FirestoreSyncWork"
        private const val TAG = "FirestoreSyncWorker"
        private const val NOTIFICATION_ID = 1001
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // Se ejecuta como servicio en primer plano con notificación de sincronización
        setForeground(createForegroundInfo())
        // setForeground runs before this try, so an exception from it is not turned into a retry
        // here.
        try {
            // Success is returned when sync is unavailable, so WorkManager does not run this again
            // until it is scheduled by other means.
            if (!SyncManager.isAvailable()) return@withContext Result.success()
            val app = applicationContext as? MGApp ?: return@withContext Result.failure()
            val db = app.database
            val ok = SyncManager.fullSync(db, applicationContext)
            // The next fast sync is scheduled only after a sync that succeeded. A false result
            // still returns success but schedules nothing.
            if (ok) {
                Log.i(TAG, "Sync OK (API/Firestore)")
                app.scheduleNextFastSync()
            }
            Result.success()
        } catch (e: Exception) {
            Log.e(TAG, "Error en FirestoreSyncWorker", e)
            // WorkManager runs the work again later, following its backoff policy.
            Result.retry()
        }
    }

    private fun createForegroundInfo(): ForegroundInfo {
        val channelId = "mg_sync_channel"
        val channelName = applicationContext.getString(R.string.sync_channel_name)
        // Notification channels exist only from Android O. Creating a channel again with the same
        // ID and values does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, android.app.NotificationManager.IMPORTANCE_LOW).apply {
                setShowBadge(false)
            }
            val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            nm.createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(applicationContext.getString(R.string.sync_notification_title))
            .setSmallIcon(android.R.drawable.ic_menu_upload)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        // From API 34, the foreground type data sync is passed with the notification. Older
        // versions get the two-argument ForegroundInfo.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // API 34+: usar FOREGROUND_SERVICE_TYPE_DATA_SYNC
            ForegroundInfo(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            ForegroundInfo(NOTIFICATION_ID, notification)
        }
    }
}
