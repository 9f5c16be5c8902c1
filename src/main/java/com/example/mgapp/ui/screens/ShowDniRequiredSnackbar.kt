package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * One message covers both DNI and NIF; suspends until closed.
 * Suspends until dismissed, so code after the call waits for the message.
 */
suspend fun showDniRequiredSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Introduce el DNI/NIF")
}
