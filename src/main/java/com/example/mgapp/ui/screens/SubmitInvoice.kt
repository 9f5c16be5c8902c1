/*
 * Creates an invoice for a request on the IO dispatcher, then runs the caller's callback on the
 * main thread, or shows the error in a toast if any step throws.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends across both dispatcher switches, so it must be called from a coroutine.
 */
internal suspend fun submitInvoice(
    request: DesatascosRequestEntity,
    technicianId: Long?,
    technicianName: String,
    database: AppDatabase,
    bankAccount: String,
    context: Context,
    invoiceNumber: MutableState<String>,
    amount: MutableState<String>,
    paymentMethod: MutableState<String>,
    description: MutableState<String>,
    onInvoiceCreated: () -> Unit
) {
    try {
        withContext(Dispatchers.IO) {
            // The four MutableState holders are passed through as they are.
            createInvoiceTask(
                request = request,
                technicianId = technicianId,
                technicianName = technicianName,
                database = database,
                bankAccount = bankAccount,
                context = context,
                invoiceNumber = invoiceNumber,
                amount = amount,
                paymentMethod = paymentMethod,
                description = description
            )
        }
        // Reached only if createInvoiceTask returned without throwing.
        withContext(Dispatchers.Main) {
            onInvoiceCreated()
        }
    } catch (e: Exception) {
        Log.e("CreateInvoiceDialog", "Error crítico al crear factura", e)
        e.printStackTrace()
        // Any Exception lands here, including one thrown by onInvoiceCreated. Toast needs the main
        // thread, and a null message falls back to fixed text.
        withContext(Dispatchers.Main) {
            Toast.makeText(
                context,
                "Error al crear factura: ${e.message ?: "Error desconocido"}",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
