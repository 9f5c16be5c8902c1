/*
 * Records the acceptance and, when a technician created the budget, creates a pending service
 * request assigned to that technician and pushes it through SyncManager. The Boolean it returns
 * chooses the message the caller shows.
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.PresupuestoEntity
import com.example.mgapp.data.sync.SyncManager

// ─── Función que crea y sincroniza el servicio ───────────────────────────────


internal suspend fun syncServiceCreated(
    database: AppDatabase,
    presupuesto: PresupuestoEntity,
    path: String
): Boolean {
    // The status and signature path are written before the technician check, so budgets created by
    // the administrator are still accepted.
    database.presupuestoDao().update(
        presupuesto.copy(
            status = "aceptado",
            signatureUri = path
        )
    )

    // Crear y sincronizar el servicio si fue creado por un técnico
    if (presupuesto.createdByTechnicianId == 0L) return false

    val request = DesatascosRequestEntity(
        clientId = presupuesto.clientId,
        clientName = presupuesto.clientName,
        clientEmail = presupuesto.clientEmail,
        clientPhone = presupuesto.clientPhone,
        selectedTypes = "presupuesto",
        address = presupuesto.clientAddress.ifBlank { "Ver presupuesto" },
        photoUris = "",
        status = "pendiente",
        assignedTechnicianId = presupuesto.createdByTechnicianId,
        presupuestoId = presupuesto.id,
        syncId = SyncManager.generateSyncId(),
    )
    // The insert returns the new row id, which is copied into the pushed request because request
    // was built without one.
    val requestId = database.desatascosRequestDao().insert(request)
    SyncManager.pushRequest(
        db = database,
        request = request.copy(id = requestId)
    )
    return true
}
