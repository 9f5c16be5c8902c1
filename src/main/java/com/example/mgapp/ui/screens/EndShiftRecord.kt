/*
 * Closes a technician's shift locally and pushes each change: a history row for the shift, an
 * ended shift row, then cleared technician positions on requests still open.
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.TechnicianUser
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.TechnicianShiftEntity
import com.example.mgapp.data.db.TechnicianShiftHistoryEntity
import com.example.mgapp.data.sync.SyncManager

internal suspend fun endShiftRecord(db: AppDatabase, tech: TechnicianUser) {
    val now = System.currentTimeMillis()
    val currentShift = db.technicianShiftDao().getByTechnicianId(tech.id)
    // With no current shift row, start and end are the same instant, giving a zero-length history
    // entry.
    val startedAt = currentShift?.shiftStartedAt ?: now

    val historyEntry = TechnicianShiftHistoryEntity(
        technicianId = tech.id,
        technicianName = tech.nombre,
        technicianEmail = tech.email,
        shiftStartedAt = startedAt,
        shiftEndedAt = now,
        // The row keeps the sync id it is pushed with, so a later pull does not bring it back as a
        // second row.
        syncId = SyncManager.generateSyncId()
    )
    db.technicianShiftHistoryDao().insert(historyEntry)
    SyncManager.pushShiftHistory(db, historyEntry)

    // Location fields are zeroed so the ended shift carries no last known position.
    val endedShift = TechnicianShiftEntity(
        technicianId = tech.id,
        isOnShift = false,
        shiftStartedAt = startedAt,
        shiftEndedAt = now,
        technicianLat = 0.0,
        technicianLng = 0.0,
        technicianLocationUpdatedAt = 0L
    )
    db.technicianShiftDao().insert(endedShift)
    SyncManager.pushShift(db, endedShift)

    // Only requests in these three open statuses are cleared; others keep their stored technician
    // location.
    val assignedRequests = db.desatascosRequestDao().getByTechnicianId(tech.id)
        .filter { it.status in listOf("pendiente", "en_ruta", "en_proceso") }
    assignedRequests.forEach { request ->
        val updated = request.copy(technicianLat = 0.0, technicianLng = 0.0, technicianLocationUpdatedAt = 0L)
        db.desatascosRequestDao().update(updated)
        SyncManager.pushRequest(db, updated)
    }
}
