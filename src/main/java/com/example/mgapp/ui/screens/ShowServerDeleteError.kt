package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

/**
 * Muestra el error producido al borrar en el servidor.
 */
suspend fun showServerDeleteError(snackbarHostState: SnackbarHostState, e: Exception): SnackbarResult {
    // This suspends until the snackbar is dismissed. A null exception message appears as the text
    // "null".
    return snackbarHostState.showSnackbar(
        "Error borrando en servidor (comprueba conexión): ${e.message}"
    )
}
