/*
 * Builds a new budget from a client and its computed amounts, gets its id on the IO dispatcher,
 * pushes it to Firestore and hands the email step to PendingActionsHelper before calling
 * onCreated. The entity is assembled in memory from the same inputs, so both the push and the
 * email use it.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.PresupuestoEntity
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.data.sync.SyncManager
import com.example.mgapp.util.PendingActionsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun savePresupuesto(
    c: UserEntity,
    tot: Double,
    b: Double,
    ig: Double,
    technicianId: Long?,
    technicianName: String?,
    database: AppDatabase,
    context: Context,
    onCreated: () -> Unit,
    descriptionState: MutableState<String>
) {
    // newPresupuestoId receives every field and the description state, and only the id it returns
    // is used below.
    val newId = withContext(Dispatchers.IO) {
        newPresupuestoId(
            database = database,
            c = c,
            tot = tot,
            b = b,
            ig = ig,
            technicianId = technicianId,
            technicianName = technicianName,
            descriptionState = descriptionState
        )
    }

    // When technician data is missing, the id falls back to 0 and the name to "Administrador".
    // syncServiceCreated reads id 0 as a sign that no service should be created on acceptance.
    val created = PresupuestoEntity(
        id = newId,
        clientId = c.id,
        clientName = c.nombre,
        clientEmail = c.email,
        clientPhone = c.telefono,
        clientAddress = c.direccion,
        description = descriptionState.value.trim(),
        amount = tot,
        amountBase = b,
        igicAmount = ig,
        status = "enviado",
        createdAt = System.currentTimeMillis(),
        createdByTechnicianId = technicianId ?: 0L,
        createdByUserName = technicianName ?: "Administrador"
    )

    // Sincronizar con Firestore
    try {
        SyncManager.pushPresupuesto(
            db = database,
            p = created
        )
    } catch (e: Exception) {
        // The error is only logged, so the email step and onCreated still run when the push fails.
        Log.e("CreatePresupuestoDialog", "Error al sincronizar presupuesto con Firestore", e)
    }

    // The payload records only the id, while the lambda sends the email from the in-memory entity.
    PendingActionsHelper.queueOrExecute(
        context = context,
        actionType = "presupuesto_email",
        payload = JSONObject().put("presupuestoId", newId)
    ) { sendPresupuestoEmail(context, created) }

    onCreated()
}
