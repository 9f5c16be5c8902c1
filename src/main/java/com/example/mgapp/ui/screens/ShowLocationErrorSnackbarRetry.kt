/*
 * File-private; shows the location-error snackbar, with no action label, until it is dismissed.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

private suspend fun showLocationErrorSnackbarRetry(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Error al obtener ubicación")
}
