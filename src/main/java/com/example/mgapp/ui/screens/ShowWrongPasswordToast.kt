package com.example.mgapp.ui.screens

import android.content.Context
import android.widget.Toast

/**
 * Muestra un mensaje Toast indicando que la contraseña es incorrecta.
 *
 * @param context Contexto de la aplicación
 */
fun showWrongPasswordToast(context: Context) {
    // Call on the main thread, as deleteInvoice does.
    Toast.makeText(context, "Contraseña incorrecta", Toast.LENGTH_SHORT).show()
}
