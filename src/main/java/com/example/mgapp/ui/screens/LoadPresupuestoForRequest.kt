package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.PresupuestoEntity

/**
 * Carga el PresupuestoEntity asociado a una solicitud desde Room.
 * Returns null when no presupuesto row matches the request's presupuestoId.
 */
suspend fun loadPresupuestoForRequest(
    database: AppDatabase,
    request: DesatascosRequestEntity,
): PresupuestoEntity? =
    database.presupuestoDao().getById(request.presupuestoId)
