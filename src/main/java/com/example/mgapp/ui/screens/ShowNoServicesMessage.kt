/*
 * Shows a snackbar saying there are no completed services left to invoice.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showNoServicesMessage(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("No hay servicios completados sin facturar")
}
