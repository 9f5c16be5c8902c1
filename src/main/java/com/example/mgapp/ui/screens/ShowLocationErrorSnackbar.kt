/*
 * Shows a generic Spanish location-error snackbar, suspending until it is dismissed.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showLocationErrorSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Error al obtener ubicación")
}
