package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.PresupuestoEntity
import com.example.mgapp.data.db.UserEntity

/** Inserts the "enviado" presupuesto for client c and returns its new row id. */
internal fun newPresupuestoId(
    database: AppDatabase,
    c: UserEntity,
    tot: Double,
    b: Double,
    ig: Double,
    technicianId: Long?,
    technicianName: String?,
    descriptionState: MutableState<String>
): Long = database.presupuestoDao().insert(
    PresupuestoEntity(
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
        createdByTechnicianId = technicianId ?: 0L,
        createdByUserName = technicianName ?: "Administrador"
    )
)
