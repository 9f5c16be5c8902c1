/*
 * Reports a failed deletion by showing the exception's message in a snackbar.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

internal suspend fun showDeleteError(snackbarHostState: SnackbarHostState, e: Exception): SnackbarResult {
    // A null message appears as the literal text null.
    return snackbarHostState.showSnackbar("Error al borrar: ${e.message}")
}
