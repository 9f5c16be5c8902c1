/*
 * Shows a long toast after an invoice fails to sync, choosing by the caller's flag between a fixed
 * Firestore-permissions help message and a generic message that carries the exception text.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.widget.Toast

internal fun showInvoiceSyncError(context: Context, isPermissionError: Boolean, e: Exception) {
    if (isPermissionError) {
        Toast.makeText(
            context,
            "⚠️ Error de permisos en Firestore.\nVe a Firebase Console → Firestore → Reglas\nY publica las reglas correctas.\nVer SOLUCIONAR_PERMISSION_DENIED.md",
            Toast.LENGTH_LONG
        ).show()
    } else {
        // When e.message is null, the toast falls back to a fixed placeholder text.
        Toast.makeText(
            context,
            "Factura creada pero error al sincronizar: ${e.message ?: "Error desconocido"}",
            Toast.LENGTH_LONG
        ).show()
    }
}
