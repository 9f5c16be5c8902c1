/*
 * Shows the failure with the exception's message, or "null" if the exception has none.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showDeleteErrorSnackbar(
    snackbarHostState: SnackbarHostState,
    e: Exception
) {
    snackbarHostState.showSnackbar("Error al borrar facturas: ${e.message}")
}
