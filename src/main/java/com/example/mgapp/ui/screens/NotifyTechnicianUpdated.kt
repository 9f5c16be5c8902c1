/*
 * Shows the updated-technician message; showSnackbar suspends the caller until the snackbar is
 * dismissed.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun notifyTechnicianUpdated(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Técnico actualizado correctamente")
}
