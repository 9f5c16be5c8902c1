package com.example.mgapp.data.sync

import android.util.Log
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import java.net.URLEncoder
import java.util.UUID
import org.json.JSONObject

/**
 * Construye el cuerpo JSON de una solicitud y la envía al backend (POST o PUT si ya existe).
 */
internal suspend fun pushRequestBody(
    localToApi: Map<Long, Long>?,
    db: AppDatabase,
    request: DesatascosRequestEntity,
) {
    try {
        val map = localToApi ?: ApiSyncManager.buildLocalToApiMap(db)
        // A client with no API id is sent as 0.
        val apiClientId = map[request.clientId] ?: 0L
        // assignedTechnicianId=0 significa "sin asignar": no se mapea
        val apiTechId = if (request.assignedTechnicianId != 0L) (map[request.assignedTechnicianId] ?: 0L) else 0L
        // A missing syncId becomes a new 32-character hex UUID. It is the key for the PUT path and
        // is stored locally only after a POST succeeds.
        val syncId = request.syncId ?: UUID.randomUUID().toString().replace("-", "")

        // Obtener datos del técnico para enviar email y nombre
        val tech = if (request.assignedTechnicianId != 0L) db.userDao().getById(request.assignedTechnicianId) else null

        val body = JSONObject().apply {
            put("clientId", apiClientId)
            put("clientName", request.clientName)
            put("clientEmail", request.clientEmail)
            put("clientPhone", request.clientPhone)
            put("selectedTypes", request.selectedTypes)
            put("address", request.address)
            put("latitude", request.latitude)
            put("longitude", request.longitude)
            put("photoUris", request.photoUris)
            put("workPhotoUris", request.workPhotoUris)
            put("status", request.status)
            put("createdAt", request.createdAt)
            put("notes", request.notes)
            put("startTime", request.startTime)
            put("endTime", request.endTime)
            put("assignedTechnicianId", apiTechId)
            put("assignedTechnicianEmail", tech?.email ?: "")
            put("assignedTechnicianName", tech?.nombre ?: "")
            put("technicianLat", request.technicianLat)
            put("technicianLng", request.technicianLng)
            put("technicianLocationUpdatedAt", request.technicianLocationUpdatedAt)
            put("presupuestoId", request.presupuestoId)
            put("scheduledDateTime", request.scheduledDateTime)
            put("syncId", syncId)
            put("clientSignatureUri", request.clientSignatureUri)
            put("technicianSignatureUri", request.technicianSignatureUri)
        }
        // The syncId goes into the URL path, so it is percent-encoded.
        val encodedSyncId = URLEncoder.encode(syncId, "UTF-8")
        try {
            MgAppApiClient.post("requests", body)
            if (request.syncId == null) {
                db.desatascosRequestDao().update(request.copy(syncId = syncId))
            }
        } catch (e: Exception) {
            // Conflicts are found only by text in the exception message ("409", "duplicate", "ya
            // existe"). Any other failure is rethrown.
            val msg = e.message?.lowercase() ?: ""
            val isConflict = msg.contains("409") ||
                    msg.contains("duplicate") ||
                    msg.contains("ya existe")
            if (!isConflict) {
                throw e
            }
            try {
                MgAppApiClient.put("requests/$encodedSyncId", body)
                return
            } catch (putErr: Exception) {
                val pm = putErr.message
                // A PUT 404 means no record exists under this syncId, so a fresh POST is tried
                // once.
                if (pm != null && (pm.contains("404") || pm.contains("no encontrada"))) {
                    MgAppApiClient.post("requests", body)
                    if (request.syncId == null) {
                        db.desatascosRequestDao().update(request.copy(syncId = syncId))
                    }
                    return
                }
                throw putErr
            }
        }
    } catch (e: Exception) {
        // Every error is logged and swallowed, so callers never see a failed push.
        Log.e("ApiSync", "Error pushRequest", e)
    }
}
