/*
 * Rejects a budget by updating a copy whose status is "rechazado", with every other field kept as
 * it was passed in.
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.PresupuestoEntity

internal fun rejectPresupuesto(
    database: AppDatabase,
    presupuesto: PresupuestoEntity
) {
    database.presupuestoDao().update(
        presupuesto.copy(
            status = "rechazado"
        )
    )
}
