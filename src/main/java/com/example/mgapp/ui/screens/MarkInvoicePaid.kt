package com.example.mgapp.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.InvoiceEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Marca una factura como pagada en la base de datos local y actualiza el estado de la interfaz.
 *
 * Flujo completo del proceso:
 * 1. Actualiza la factura en la base de datos en segundo plano
 * 2. Actualiza la factura en estado de visualización
 * 3. Notifica al componente padre para recargar sus datos
 * 4. Muestra un mensaje Toast con el resultado
 *
 * @param displayInvoice Estado mutable de la factura mostrada en la interfaz
 * @param context Contexto de la aplicación para mostrar mensajes Toast
 * @param database Instancia de la base de datos Room
 * @param onInvoiceUpdated Callback para notificar cambios al padre
 */
suspend fun markInvoicePaid(
    displayInvoice: MutableState<InvoiceEntity>,
    context: Context,
    database: AppDatabase,
    onInvoiceUpdated: () -> Unit
) {
    // If the database update throws, the state change, the parent callback and the success toast
    // are all skipped, so the screen only shows the invoice as paid after the update returned.
    try {
        // One timestamp is taken up front so the stored row and the on-screen copy carry the same
        // updatedAt value.
        val now = System.currentTimeMillis()

        // === OPERACIÓN EN SEGUNDO PLANO ===
        withContext(Dispatchers.IO) {
            // Actualizar factura como pagada en la base de datos
            updateInvoiceAsPaid(database, now, displayInvoice)
        }

        // === ACTUALIZAR UI EN PRIMER PLANO ===
        // Actualizamos el estado local con la factura ya pagada
        setDisplayInvoice(displayInvoice, getDisplayInvoice(displayInvoice).copy(
            status = "pagada",
            updatedAt = now
        ))

        // Notificamos al padre para que recargue la lista de facturas
        onInvoiceUpdated()

        // Mensaje de éxito
        Toast.makeText(
            context,
            "Factura marcada como pagada",
            Toast.LENGTH_SHORT
        ).show()
    } catch (e: Exception) {
        // A null exception message is printed as the text "null".
        Toast.makeText(
            context,
            "Error: ${e.message}",
            Toast.LENGTH_SHORT
        ).show()
    }
}
