/*
 * Shows a fixed phone-required snackbar, suspending until it is dismissed.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showPhoneRequiredSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Introduce el teléfono (obligatorio)")
}
