/*
 * Writes an on-shift row stamped with the current time to the local database, then pushes that
 * same row through SyncManager.
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.TechnicianUser
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.TechnicianShiftEntity
import com.example.mgapp.data.sync.SyncManager

internal suspend fun startShiftRecord(tech: TechnicianUser, db: AppDatabase) {
    val now = System.currentTimeMillis()
    val shift = TechnicianShiftEntity(
        technicianId = tech.id,
        isOnShift = true,
        shiftStartedAt = now,
        shiftEndedAt = 0L
    )
    db.technicianShiftDao().insert(shift)
    SyncManager.pushShift(db, shift)
}
