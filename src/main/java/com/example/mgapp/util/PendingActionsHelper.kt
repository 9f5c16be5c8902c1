/*
 * Runs an action at once when online. Offline, or when the action throws, it stores the action's
 * type and JSON payload as a pending_actions row and schedules the unique sync worker under a
 * network constraint. Only the type and payload are persisted, never the lambda, so a queued
 * action can be replayed only from those two values.
 */
package com.example.mgapp.util

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.example.mgapp.MGApp
import com.example.mgapp.data.db.PendingActionEntity
import com.example.mgapp.worker.SyncWhenOnlineWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Cola offline: con conexión ejecuta la acción ya; sin conexión, o si falla, la guarda en
 * pending_actions y SyncWhenOnlineWorker la reintenta al volver la red.
 */
object PendingActionsHelper {

    private const val TAG = "PendingActions"

    suspend fun queueOrExecute(context: Context, actionType: String, payload: JSONObject, action: suspend () -> Unit) {
        if (ConnectivityHelper.isOnline(context)) {
            try {
                action()
                return
            } catch (e: Exception) {
                Log.e(TAG, "Error ejecutando $actionType, se encola", e)
            }
        }
        // The application context must be MGApp, or this cast throws.
        val db = (context.applicationContext as MGApp).database
        // The insert runs on IO, so callers on the main dispatcher do not touch the database
        // there.
        withContext(Dispatchers.IO) {
            db.pendingActionDao().insert(PendingActionEntity(type = actionType, payload = payload.toString()))
        }
        // APPEND_OR_REPLACE chains the new request after any pending work under WORK_NAME, or
        // starts fresh if that chain failed or was cancelled, so repeated queueing keeps one sync
        // chain.
        WorkManager.getInstance(context).enqueueUniqueWork(
            SyncWhenOnlineWorker.WORK_NAME,
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            OneTimeWorkRequestBuilder<SyncWhenOnlineWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
        )
    }
}
