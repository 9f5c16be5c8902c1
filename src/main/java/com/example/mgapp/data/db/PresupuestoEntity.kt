package com.example.mgapp.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * amountBase and igicAmount default to 0.0, so a row built without them keeps only the total in
 * amount.
 */
@Entity(
    tableName = "presupuestos",
    indices = [
        Index(value = ["clientId"], name = "index_pres_clientId"),
        Index(value = ["clientEmail"], name = "index_pres_clientEmail"),
        Index(value = ["createdByTechnicianId"], name = "index_pres_createdByTech"),
        Index(value = ["createdAt"], name = "index_pres_createdAt")
    ]
)
data class PresupuestoEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val clientId: Long,                  // users.id del cliente
    val clientName: String,
    val clientEmail: String,
    val clientPhone: String,
    val clientAddress: String = "",
    val description: String,
    val amount: Double,                  // Total con IGIC (igual a amountBase + igicAmount)
    val amountBase: Double = 0.0,        // Base imponible sin IGIC
    val igicAmount: Double = 0.0,        // Cuota IGIC (7%)
    val status: String = "borrador",     // "borrador", "enviado", "aceptado", "rechazado"
    val signatureUri: String = "",       // URI local del archivo de firma
    val createdAt: Long = System.currentTimeMillis(),
    val createdByTechnicianId: Long = 0, // ID del técnico que creó
    val createdByUserName: String = ""   // Nombre del técnico que creó
) {
    companion object {
        /**
         * Example: amountBase 100.0 × 0.07 gives igicAmount 7.0, so amount is 107.0.
         */
        const val IGIC_RATE = 0.07  // IGIC: 7%
    }
}
