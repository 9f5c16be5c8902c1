package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.PresupuestoEntity

/**
 * Carga el PresupuestoEntity asociado a una solicitud desde Room.
 */
suspend fun loadPresupuestoForRequest(
    database: AppDatabase,
    request: DesatascosRequestEntity
): PresupuestoEntity? {
    // A null result is passed straight through, so callers must handle a request with no stored
    // presupuesto.
    return database.presupuestoDao().getById(request.presupuestoId)
}
