/*
 * Retries queued actions once the device is online, running on the IO dispatcher as a WorkManager
 * coroutine worker. It loads every pending action from the app database and hands each one to
 * processAction, which picks an email helper by the action's type. An action that succeeds is
 * deleted. One that fails has its retry count raised. One that has already hit the limit is
 * dropped without being tried.
 */
package com.example.mgapp.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.mgapp.MGApp
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.PendingActionEntity
import com.example.mgapp.util.ActivationEmailHelper
import com.example.mgapp.util.ConnectivityHelper
import com.example.mgapp.util.InvoiceEmailHelper
import com.example.mgapp.util.PresupuestoEmailHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Reintenta acciones pendientes cuando hay conectividad.
 */
class SyncWhenOnlineWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    companion object {
        const val WORK_NAME = "SyncWhenOnlineWork"
        private const val TAG = "SyncWhenOnline"
        /**
         * An action is attempted while its retryCount is 0 through 4; once it reaches 5 it is
         * deleted on the next run without being attempted.
         */
        private const val MAX_RETRIES = 5
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // Offline returns retry so WorkManager reschedules with its backoff instead of ending the
        // work.
        if (!ConnectivityHelper.isOnline(applicationContext)) return@withContext Result.retry()

        // If the application object is not MGApp there is no database, and failure ends the work
        // without rescheduling.
        val db = (applicationContext as? MGApp)?.database ?: return@withContext Result.failure()
        val dao = db.pendingActionDao()
        val pending = dao.getAll()
        if (pending.isEmpty()) return@withContext Result.success()

        Log.i(TAG, "Procesando ${pending.size} acciones pendientes")
        var anySuccess = false
        for (action in pending) {
            if (action.retryCount >= MAX_RETRIES) {
                dao.deleteById(action.id)
                Log.w(TAG, "Acción ${action.id} descartada tras $MAX_RETRIES reintentos")
                continue
            }
            val success = processAction(db, action)
            if (success) {
                dao.deleteById(action.id)
                anySuccess = true
            } else {
                dao.incrementRetry(action.id)
            }
        }
        // A single success makes the whole run succeed, leaving the failed rows for a later run;
        // discarded actions do not count as successes.
        if (anySuccess) Result.success() else Result.retry()
    }

    /**
     * True only when a helper call returns without throwing. A non-positive id, a missing record,
     * a blank email, an unknown type or bad JSON all give false.
     */
    private suspend fun processAction(db: AppDatabase, action: PendingActionEntity): Boolean {
        return try {
            val json = JSONObject(action.payload)
            when (action.type) {
                "presupuesto_email" -> {
                    val id = json.optLong("presupuestoId", -1L)
                    if (id > 0) {
                        // This return leaves processAction from inside the try, so a deleted
                        // record counts as a failed attempt.
                        val p = db.presupuestoDao().getById(id) ?: return false
                        PresupuestoEmailHelper.sendPresupuestoToClient(applicationContext, p)
                        true
                    } else false
                }
                "invoice_email" -> {
                    val id = json.optLong("invoiceId", -1L)
                    if (id > 0) {
                        val inv = db.invoiceDao().getById(id) ?: return false
                        InvoiceEmailHelper.sendInvoiceToClient(applicationContext, inv)
                        true
                    } else false
                }
                "activation_email" -> {
                    val email = json.optString("email", "")
                    if (email.isNotBlank()) {
                        ActivationEmailHelper.sendActivationEmail(applicationContext, email)
                        true
                    } else false
                }
                else -> false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error procesando acción ${action.id}", e)
            false
        }
    }
}
