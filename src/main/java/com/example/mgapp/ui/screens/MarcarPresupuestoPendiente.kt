/*
 * Saves a copy of the given presupuesto with status "pendiente" on the IO dispatcher, then reports
 * a message and dismisses.
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.PresupuestoEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun marcarPresupuestoPendiente(
    onUpdated: (String) -> Unit,
    onDismiss: () -> Unit,
    database: AppDatabase,
    presupuesto: PresupuestoEntity
) {
    // Ejecutar operación de BD en IO
    withContext(Dispatchers.IO) {
        // copy changes only the status, so the caller's presupuesto object keeps its old status.
        database.presupuestoDao().update(presupuesto.copy(status = "pendiente"))
    }

    // Both callbacks run back on the caller's context, and only if update did not throw.
    onUpdated("Presupuesto marcado como pendiente")
    onDismiss()
}
