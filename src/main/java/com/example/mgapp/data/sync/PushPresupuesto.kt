package com.example.mgapp.data.sync

import android.util.Log
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.PresupuestoEntity
import java.util.UUID
import org.json.JSONObject

// Returns the result of the Log call that reports the outcome.
suspend fun ApiSyncManager.pushPresupuesto(db: AppDatabase, p: PresupuestoEntity): Int {
    // Success and failure both return the Int from their Log call, so the value does not show
    // whether the post worked.
    return try {
        val localToApi = buildLocalToApiMap(db)
        // A client with no server mapping is sent as clientId 0 instead of stopping the push.
        val apiClientId = localToApi[p.clientId] ?: 0L
        val apiTechId = if (p.createdByTechnicianId != 0L) localToApi[p.createdByTechnicianId] ?: 0L else 0L
        // Dashes are stripped, leaving 32 hex characters, and a fresh id is made on each call.
        val syncId = UUID.randomUUID().toString().replace("-", "")

        val json = JSONObject().apply {
            put("clientId", apiClientId)
            put("clientName", p.clientName)
            put("clientEmail", p.clientEmail)
            put("clientPhone", p.clientPhone)
            put("clientAddress", p.clientAddress)
            put("description", p.description)
            put("amount", p.amount)
            put("amountBase", p.amountBase)
            put("igicAmount", p.igicAmount)
            put("status", p.status)
            put("signatureUri", p.signatureUri)
            put("createdAt", p.createdAt)
            put("createdByTechnicianId", apiTechId)
            put("createdByUserName", p.createdByUserName)
            put("syncId", syncId)
        }
        MgAppApiClient.post("presupuestos", json)
        Log.i("ApiSync", "Presupuesto subido a API")
    } catch (e: Exception) {
        Log.e("ApiSync", "Error pushPresupuesto", e)
    }
}
