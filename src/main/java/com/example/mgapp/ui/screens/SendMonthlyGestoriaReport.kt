/*
 * Builds the millisecond range of the current calendar month, collects the invoices created in it
 * on the IO dispatcher, and emails them to the configured gestoría address through
 * GestoriaMonthlyReportHelper. A snackbar reports an empty month, a successful send or a failed
 * send, and the sendingToGestoria flag is cleared however the function exits.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.util.GestoriaMonthlyReportHelper
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendMonthlyGestoriaReport(
    snackbarHostState: SnackbarHostState,
    context: Context,
    config: CompanyConfigPrefs,
    database: AppDatabase,
    sendingToGestoria: MutableState<Boolean>
) {
    try {
        // Current month: from its first millisecond to its last millisecond
        val cal = Calendar.getInstance(Locale.getDefault())
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        val startMs = cal.timeInMillis
        // Adding one month and then subtracting one millisecond gives the last moment of the
        // month: 1 March 00:00:00.000 becomes 31 March 23:59:59.999.
        cal.add(Calendar.MONTH, 1)
        cal.add(Calendar.MILLISECOND, -1)
        val endMs = cal.timeInMillis
        val toSend = withContext(Dispatchers.IO) {
            filterMonthlyInvoices(database, startMs, endMs)
        }
        if (toSend.isEmpty()) {
            snackbarHostState.showSnackbar("No hay facturas este mes para enviar")
            return
        }
        val ok = GestoriaMonthlyReportHelper.sendMonthlyReport(context, toSend, config.gestoriaEmail)
        snackbarHostState.showSnackbar(
            if (ok) "Informe mensual enviado a gestoría" else "Error al enviar. Revisa SMTP y email gestoría."
        )
    } finally {
        // This also runs after the early return for an empty month and after exceptions, so the
        // flag is reset on every path.
        sendingToGestoria.value = false
    }
}
