/*
 * Shows a Spanish snackbar asking to enable GPS, suspending until it is dismissed.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showGpsDisabledSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("No se pudo obtener la ubicación. Activa el GPS.")
}
