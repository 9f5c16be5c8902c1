/*
 * Rejects a presupuesto by calling rejectPresupuesto on the IO dispatcher, then reports a message
 * and dismisses.
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.PresupuestoEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun rechazarPresupuesto(
    onUpdated: (String) -> Unit,
    onDismiss: () -> Unit,
    database: AppDatabase,
    presupuesto: PresupuestoEntity
) {
    withContext(Dispatchers.IO) {
        rejectPresupuesto(database, presupuesto)
    }
    // Reached only if rejectPresupuesto returns without throwing, back on the caller's context.
    onUpdated("Presupuesto rechazado")
    onDismiss()
}
