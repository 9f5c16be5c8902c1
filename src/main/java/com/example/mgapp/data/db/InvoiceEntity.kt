/*
 * Room entity for one invoice row, keeping copies of the client's name, email and DNI beside
 * clientId, and splitting the total into a taxable base and an IGIC amount. status defaults to
 * "pendiente" and paymentMethod to bank transfer, while createdAt and updatedAt both default to
 * the time the object is built.
 */
package com.example.mgapp.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Each index matches a column that InvoiceDao filters or sorts on.
 */
@Entity(
    tableName = "invoices",
    indices = [
        Index(value = ["clientId"], name = "index_inv_clientId"),
        Index(value = ["clientEmail"], name = "index_inv_clientEmail"),
        Index(value = ["status"], name = "index_inv_status"),
        Index(value = ["requestId"], name = "index_inv_requestId"),
        Index(value = ["createdAt"], name = "index_inv_createdAt"),
        Index(value = ["updatedAt"], name = "index_inv_updatedAt")
    ]
)
data class InvoiceEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val requestId: Long, // ID de la solicitud asociada
    val clientId: Long,
    val clientName: String,
    val clientEmail: String,
    val clientDni: String = "",
    val invoiceNumber: String,
    val amount: Double,
    val amountBase: Double = 0.0, // Base imponible (sin IGIC)
    val igicAmount: Double = 0.0, // Importe IGIC
    val description: String,
    val paymentMethod: String = "transferencia_bancaria",
    val bankAccount: String,
    val status: String = "pendiente",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val notes: String = "",
    val createdByTechnicianId: Long = 0L,
    val createdByTechnicianName: String = ""
) {
    companion object {
        /**
         * Kept as a fraction, so a base of 100.0 times this rate gives 7.0.
         */
        const val IGIC_RATE = 0.07 // 7% IGIC
    }
}
