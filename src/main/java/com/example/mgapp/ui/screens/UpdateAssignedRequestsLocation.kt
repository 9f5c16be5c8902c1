/*
 * Writes the technician's current coordinates and timestamp onto each of their open requests. Each
 * updated request is saved locally and pushed through SyncManager.
 */
package com.example.mgapp.ui.screens

import android.location.Location
import com.example.mgapp.data.TechnicianUser
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.sync.SyncManager

internal suspend fun updateAssignedRequestsLocation(
    db: AppDatabase,
    tech: TechnicianUser,
    loc: Location,
    now: Long,
) {
    val assigned = db.desatascosRequestDao()
        .getByTechnicianId(tech.id)
        .filter { it.status in listOf("pendiente", "en_ruta", "en_proceso") }
    assigned.forEach { request ->
        val updated = request.copy(technicianLat = loc.latitude, technicianLng = loc.longitude, technicianLocationUpdatedAt = now)
        db.desatascosRequestDao().update(updated)
        SyncManager.pushRequest(db, updated)
    }
}
