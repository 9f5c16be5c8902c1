/*
 * Shows the duplicate-email message and returns the SnackbarResult once the snackbar closes, so
 * callers can branch on it.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

internal suspend fun showEmailDuplicateSnackbar(snackbarHostState: SnackbarHostState): SnackbarResult {
    return snackbarHostState.showSnackbar("Email ya registrado")
}
