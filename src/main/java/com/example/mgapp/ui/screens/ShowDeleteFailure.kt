/*
 * Shows the exception message in a snackbar and suspends until it closes; a null message prints as
 * "null".
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

/**
 * Mensaje cuando falla el borrado completo.
 */
suspend fun showDeleteFailure(snackbarHostState: SnackbarHostState, e: Exception): SnackbarResult {
    return snackbarHostState.showSnackbar("Error al borrar: ${e.message}")
}
