/*
 * Pulls remote data into the local database, then stamps the technician's location and time onto
 * their open requests and, when on shift, their shift record, pushing each change through
 * SyncManager.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.location.Location
import com.example.mgapp.data.TechnicianUser
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.sync.SyncManager

suspend fun syncTechnicianState(
    db: AppDatabase,
    context: Context,
    tech: TechnicianUser,
    loc: Location,
    now: Long
) {
    // Pulling first lets the copies made below start from the latest remote rows.
    SyncManager.pullFromFirestore(db, context)
    val requests = db.desatascosRequestDao().getByTechnicianId(tech.id)
        .filter { it.status in listOf("pendiente", "en_ruta", "en_proceso") }
    requests.forEach { r ->
        val updated = r.copy(technicianLat = loc.latitude, technicianLng = loc.longitude, technicianLocationUpdatedAt = now)
        db.desatascosRequestDao().update(updated)
        SyncManager.pushRequest(db, updated)
    }
    val shift = db.technicianShiftDao().getByTechnicianId(tech.id)
    // A missing or ended shift is neither updated nor pushed.
    if (shift != null && shift.isOnShift) {
        val updatedShift = shift.copy(
            updatedAt = now,
            technicianLat = loc.latitude,
            technicianLng = loc.longitude,
            technicianLocationUpdatedAt = now
        )
        db.technicianShiftDao().insert(updatedShift)
        SyncManager.pushShift(db, updatedShift)
    }
}
