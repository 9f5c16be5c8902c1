/*
 * Shows a fixed name-required snackbar, suspending until it is dismissed.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showNameRequiredSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Introduce el nombre")
}
