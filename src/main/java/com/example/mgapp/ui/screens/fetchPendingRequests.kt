/*
 * Refreshes assignments through SyncManager, then reads the technician's locally stored requests
 * and keeps those not yet completed.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import com.example.mgapp.data.TechnicianUser
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.SyncManager

suspend fun fetchPendingRequests(
    db: AppDatabase,
    context: Context,
    tech: TechnicianUser
): List<DesatascosRequestEntity> {
    // Finishes before the local query below runs.
    SyncManager.pullAssignmentsOnly(db, context)
    // Exact string match, so only a status equal to "completada" is dropped.
    return db.desatascosRequestDao().getByTechnicianId(tech.id).filter { it.status != "completada" }
}
