/*
 * Turns the invoice dialog's form state into a saved invoice. It looks up the client, computes the
 * IGIC and the total, and inserts the invoice and a client notification locally. It then shows
 * that notification, pushes the invoice to Firestore, and queues or sends the invoice email. A
 * missing client or an unparsable amount aborts before anything is written. Sync and email
 * failures are logged and reported but not rethrown. The generated row id is carried forward in a
 * copied entity, so later steps see the real id.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.InvoiceEntity
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.data.sync.SyncManager
import com.example.mgapp.util.PendingActionsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Locale

internal suspend fun createInvoiceTask(
    request: DesatascosRequestEntity,
    technicianId: Long?,
    technicianName: String?,
    database: AppDatabase,
    bankAccount: String,
    context: Context,
    invoiceNumber: MutableState<String>,
    amount: MutableState<String>,
    paymentMethod: MutableState<String>,
    description: MutableState<String>
): Int {
    Log.d("CreateInvoiceDialog", "Validando datos antes de crear factura...")
    Log.d("CreateInvoiceDialog", "  - Número factura: ${invoiceNumber.value}")
    Log.d("CreateInvoiceDialog", "  - Importe: ${amount.value}")
    Log.d("CreateInvoiceDialog", "  - Cliente ID: ${request.clientId}")
    Log.d("CreateInvoiceDialog", "  - Técnico ID: $technicianId")
    Log.d("CreateInvoiceDialog", "  - Técnico nombre: $technicianName")

    // Fails fast when the client row is missing, so no invoice or notification is written for an
    // unknown client; the DNI is taken from this user row.
    val clientUser = database.userDao().getById(request.clientId)
    if (clientUser == null) {
        throw Exception("Cliente no encontrado con ID ${request.clientId}")
    }
    val clientDni = clientUser.dni

    // Throws NumberFormatException on blank or non-numeric input such as "12,50", before any
    // insert. Total is the base plus base × IGIC_RATE, so a base of 100 gives 100 × (1 +
    // IGIC_RATE).
    val amountValue = amount.value.toDouble()
    val vat = amountValue * InvoiceEntity.IGIC_RATE
    val total = amountValue + vat

    // Card and cash count as already paid; any other value, including an empty selection, leaves
    // the invoice pending.
    val paymentStatus = when (paymentMethod.value) {
        "tarjeta", "efectivo" -> "pagada"
        else -> "pendiente"
    }

    Log.d("CreateInvoiceDialog", "Creando entidad InvoiceEntity...")
    val invoice = InvoiceEntity(
        requestId = request.id,
        clientId = request.clientId,
        clientName = request.clientName,
        clientEmail = request.clientEmail,
        clientDni = clientDni,
        invoiceNumber = invoiceNumber.value,
        amount = total,
        amountBase = amountValue,
        igicAmount = vat,
        description = description.value.ifBlank { "Servicio de desatascos" },
        paymentMethod = paymentMethod.value,
        bankAccount = bankAccount,
        status = paymentStatus,
        createdByTechnicianId = technicianId ?: 0,
        createdByTechnicianName = technicianName ?: ""
    )

    Log.d("CreateInvoiceDialog", "Insertando factura en base de datos local...")
    // The entity was built without an id, so the copy carries the generated row id that the sync
    // and the email action rely on.
    val invoiceId = database.invoiceDao().insert(invoice)
    val savedInvoice = invoice.copy(id = invoiceId)
    Log.i("CreateInvoiceDialog", "Factura ${savedInvoice.invoiceNumber} creada localmente con ID: $invoiceId")

    // Matches the status mapping above: anything other than card or cash is described to the
    // client as a bank transfer.
    val paymentMethodText = when (paymentMethod.value) {
        "tarjeta" -> "Tarjeta de crédito/débito"
        "efectivo" -> "Efectivo"
        else -> "Transferencia bancaria"
    }

    val technicianNote = if (!technicianName.isNullOrBlank()) {
        " Emitida por el técnico $technicianName."
    } else {
        ""
    }

    val notification = NotificationEntity(
        clientId = request.clientId,
        requestId = request.id,
        title = "Nueva factura disponible",
        message = "Se ha generado una factura por el importe de ${
            String.format(Locale.getDefault(), "%.2f €", invoice.amount)
        }. Método de pago: ${paymentMethodText}." + technicianNote,
        type = "invoice_created"
    )
    database.notificationDao().insert(notification)

    // The notification is stored before it is shown, and the system notification is posted on the
    // main thread.
    withContext(Dispatchers.Main) {
        showRequestNotification(context, notification, request)
    }

    // A sync failure is caught, so the locally saved invoice stands and the email step still runs.
    try {
        Log.d("CreateInvoiceDialog", "Iniciando sincronización de factura ${savedInvoice.invoiceNumber} (ID: ${savedInvoice.id}) con Firestore...")
        SyncManager.pushInvoice(database, savedInvoice)
        Log.i("CreateInvoiceDialog", "✓ Factura ${savedInvoice.invoiceNumber} sincronizada exitosamente con Firestore")
    } catch (e: Exception) {
        Log.e("CreateInvoiceDialog", "✗ Error al sincronizar factura ${savedInvoice.invoiceNumber} con Firestore", e)
        e.printStackTrace()
        // Permission problems are recognised only by text in the exception message, matched
        // case-insensitively; a null message counts as not a permission error.
        val isPermissionError = e.message?.contains("PERMISSION_DENIED", ignoreCase = true) == true ||
            e.message?.contains("permission-denied", ignoreCase = true) == true ||
            e.message?.contains("missing or insufficient permission", ignoreCase = true) == true
        withContext(Dispatchers.Main) {
            showInvoiceSyncError(context, isPermissionError, e)
        }
    }

    // The queued payload keeps only the invoice id, while the lambda captures the saved entity for
    // immediate sending. Errors here are logged and swallowed, and the Int result comes from
    // whichever log call ends this block.
    return try {
        Log.d("CreateInvoiceDialog", "Encolando envío de factura por correo...")
        PendingActionsHelper.queueOrExecute(
            context = context,
            actionType = "invoice_email",
            payload = org.json.JSONObject().put("invoiceId", invoiceId)
        ) {
            com.example.mgapp.util.sendInvoiceEmail(context, savedInvoice)
        }
        Log.d("CreateInvoiceDialog", "Envío de correo encolado correctamente")
    } catch (e: Exception) {
        Log.e("CreateInvoiceDialog", "Error al encolar envío de correo", e)
    }
}
