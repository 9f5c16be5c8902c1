package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.PresupuestoEntity

/**
 * Returns null when no presupuesto row matches the request's presupuestoId.
 */
private suspend fun loadPresupuestoForRequest(
    database: AppDatabase,
    updated: DesatascosRequestEntity,
): PresupuestoEntity? =
    database.presupuestoDao().getById(updated.presupuestoId)
