/*
 * Accepts a budget by saving the client's signature and then marking the budget accepted, with
 * both steps run on the IO dispatcher. UI state changes only after both return, so a failed
 * capture leaves the pad open and stores nothing.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.PresupuestoEntity
import com.example.mgapp.ui.components.SignaturePadState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ─── Acción de aceptar presupuesto ───────────────────────────────────────────

internal suspend fun acceptPresupuesto(
    context: Context,
    presupuesto: PresupuestoEntity,
    database: AppDatabase,
    signaturePadState: SignaturePadState,
    showSignaturePad: MutableState<Boolean>,
    onDismiss: () -> Unit,
    onUpdated: (String) -> Unit
) {
    // A null path means the pad gave no bitmap, and returning here skips the status update, the
    // hiding of the pad and both callbacks.
    val path = withContext(Dispatchers.IO) {
        saveSignature(signaturePadState, context, presupuesto)
    } ?: return

    val serviceCreated = withContext(Dispatchers.IO) {
        syncServiceCreated(database, presupuesto, path)
    }

    showSignaturePad.value = false

    onUpdated(
        if (serviceCreated) {
            "Presupuesto aceptado. Servicio asignado automáticamente al técnico"
        } else {
            "Presupuesto aceptado"
        }
    )

    onDismiss()
}
