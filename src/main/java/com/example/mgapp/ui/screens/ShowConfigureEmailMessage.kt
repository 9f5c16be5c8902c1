/*
 * Shows a snackbar asking the user to set the gestoría email in settings.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showConfigureEmailMessage(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Configura el email de gestoría en Configuración")
}
