package com.example.mgapp.data.sync

import android.util.Log
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.InvoiceEntity
import java.net.URLEncoder
import java.util.UUID
import org.json.JSONObject

suspend fun ApiSyncManager.pushInvoice(db: AppDatabase, invoice: InvoiceEntity) {
    // Every failure is logged and swallowed, so callers never see an exception and cannot tell a
    // skipped push from a sent one.
    try {
        val localToApi = buildLocalToApiMap(db)
        // Returns without logging if the request is gone or has no syncId yet, since the server
        // has nothing to match it against.
        val request = db.desatascosRequestDao().getById(invoice.requestId) ?: return
        val requestSyncId = request.syncId ?: return

        val apiRequest = try {
            MgAppApiClient.getObject("requests/${URLEncoder.encode(requestSyncId, "UTF-8")}")
        } catch (e: Exception) { Log.e("ApiSync", "Error obteniendo request para factura: $requestSyncId", e); return }
        // A missing or zero server id also stops the push, so an invoice is never posted without a
        // real requestId.
        val apiRequestId = apiRequest?.let { optLong(it, "id") } ?: 0L
        if (apiRequestId == 0L) return

        val apiClientId = localToApi[invoice.clientId] ?: 0L
        // Zero means no technician; it stays zero rather than being looked up, and an unmapped id
        // also falls back to zero.
        val apiTechId = if (invoice.createdByTechnicianId != 0L) localToApi[invoice.createdByTechnicianId] ?: 0L else 0L
        // A new 32-character hex id is made on every call, so pushing the same invoice twice sends
        // two different syncIds.
        val invoiceSyncId = UUID.randomUUID().toString().replace("-", "")

        val json = JSONObject().apply {
            put("requestId", apiRequestId)
            put("clientId", apiClientId)
            put("clientName", invoice.clientName)
            put("clientEmail", invoice.clientEmail)
            put("clientDni", invoice.clientDni)
            put("invoiceNumber", invoice.invoiceNumber)
            put("amount", invoice.amount)
            put("amountBase", invoice.amountBase)
            put("igicAmount", invoice.igicAmount)
            put("description", invoice.description)
            put("paymentMethod", invoice.paymentMethod)
            put("bankAccount", invoice.bankAccount)
            put("status", invoice.status)
            put("createdAt", invoice.createdAt)
            put("updatedAt", invoice.updatedAt)
            put("notes", invoice.notes)
            put("createdByTechnicianId", apiTechId)
            put("createdByTechnicianName", invoice.createdByTechnicianName)
            put("syncId", invoiceSyncId)
        }
        MgAppApiClient.post("invoices", json)
        Log.i("ApiSync", "Factura ${invoice.invoiceNumber} subida a API")
    } catch (e: Exception) { Log.e("ApiSync", "Error pushInvoice ${invoice.invoiceNumber}", e) }
}
