package com.example.mgapp.ui.screens

import android.content.Context
import android.widget.Toast

/**
 * Muestra un mensaje Toast con un error ocurrido durante el borrado de la factura.
 *
 * @param context Contexto de la aplicación
 * @param e Excepción con información del error
 */
fun showDeleteErrorToast(context: Context, e: Exception) {
    // A null exception message appears as "null". Callers switch to the main thread first.
    Toast.makeText(context, "Error al borrar: ${e.message}", Toast.LENGTH_SHORT).show()
}
