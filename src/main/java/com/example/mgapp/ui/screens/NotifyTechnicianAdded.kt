/*
 * Shows the added-technician message; showSnackbar suspends the caller until the snackbar is
 * dismissed.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun notifyTechnicianAdded(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Técnico dado de alta correctamente")
}
