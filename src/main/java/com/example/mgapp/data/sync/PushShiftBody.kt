package com.example.mgapp.data.sync

import android.util.Log
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.TechnicianShiftEntity
import org.json.JSONObject

/** Construye el cuerpo JSON del estado de turno y lo envía al backend (POST o PUT si ya existe). */
internal suspend fun pushShiftBody(
    localToApi: Map<Long, Long>?,
    db: AppDatabase,
    shift: TechnicianShiftEntity,
) {
    try {
        val map = localToApi ?: ApiSyncManager.buildLocalToApiMap(db)
        // A technician with no API id is skipped and nothing is sent.
        val apiTechId = map[shift.technicianId] ?: return

        val body = JSONObject().apply {
            put("technicianId", apiTechId)
            put("isOnShift", shift.isOnShift)
            put("shiftStartedAt", shift.shiftStartedAt)
            put("shiftEndedAt", shift.shiftEndedAt)
            put("updatedAt", shift.updatedAt)
            put("technicianLat", shift.technicianLat)
            put("technicianLng", shift.technicianLng)
            put("technicianLocationUpdatedAt", shift.technicianLocationUpdatedAt)
        }

        try {
            MgAppApiClient.post("shifts", body)
        } catch (e: Exception) {
            // Any POST failure, not just a conflict, falls back to a PUT keyed by the API
            // technician id. That treats each technician as having one shift record.
            MgAppApiClient.put("shifts/$apiTechId", body)
        }
    } catch (e: Exception) {
        // Errors are logged and never reach the caller.
        Log.e("ApiSync", "Error pushShift", e)
    }
}
