/*
 * Builds a report of the invoices that were paid during the current local day and hands it to the
 * email helper, as a background job. It first takes the database from the application object, then
 * turns one Calendar into the first and last millisecond of today, queries the invoice DAO over
 * that closed range and finally sends the result.
 */
package com.example.mgapp.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.mgapp.MGApp
import com.example.mgapp.util.DailyPaidInvoicesEmailHelper
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DailyPaidInvoicesWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        const val WORK_NAME = "DailyPaidInvoicesWork"
        private const val TAG = "DailyPaidInvoicesWorker"
    }

    /**
     * If the application context is not MGApp or its database is null, the job returns failure,
     * which WorkManager does not retry.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val db = (applicationContext as? MGApp)?.database
        if (db == null) {
            Log.e(TAG, "No se pudo obtener la base de datos.")
            return@withContext Result.failure()
        }

        // Hoy a las 00:00:00.000
        val today = Calendar.getInstance(Locale.getDefault()).apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val startTimestamp = today.timeInMillis
        // Hoy a las 23:59:59.999
        today.set(Calendar.HOUR_OF_DAY, 23)
        today.set(Calendar.MINUTE, 59)
        today.set(Calendar.SECOND, 59)
        today.set(Calendar.MILLISECOND, 999)
        val endTimestamp = today.timeInMillis

        val invoicesPagadasHoy = db.invoiceDao().getPaidInvoicesUpdatedBetween(startTimestamp, endTimestamp)

        DailyPaidInvoicesEmailHelper.sendDailyReport(applicationContext, invoicesPagadasHoy)

        Result.success()
    }
}
