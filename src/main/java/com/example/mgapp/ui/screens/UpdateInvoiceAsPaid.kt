package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.InvoiceEntity

/**
 * Actualiza la factura en la base de datos como pagada.
 * Se encarga de:
 * - Marcar la factura como pagada en Room
 *
 * @param database Instancia de la base de datos
 * @param now Timestamp actual
 * @param displayInvoice Estado mutable que contiene la factura a actualizar
 */
suspend fun updateInvoiceAsPaid(database: AppDatabase, now: Long, displayInvoice: MutableState<InvoiceEntity>) {
    // Actualizar factura como pagada
    database.invoiceDao().update(
        getDisplayInvoice(displayInvoice).copy(
            status = "pagada",
            updatedAt = now
        )
    )
}
