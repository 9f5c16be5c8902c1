/*
 * Waits for the connection test and clears the caller's testing flag. It then shows either a fixed
 * success text or the error's own message.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.util.ExternalDbHelper

/** Prueba la conexión y muestra el resultado en snackbar. */
suspend fun testConnectionAndReport(
    config: CompanyConfigPrefs,
    snackbarHostState: SnackbarHostState,
    onTestingChange: (Boolean) -> Unit
) {
    val result = ExternalDbHelper.testConnection(config)
    // The flag is cleared before showSnackbar, which suspends until the snackbar is dismissed.
    onTestingChange(false)
    val msg = when (result) {
        is ExternalDbHelper.ConnectionResult.Success -> "Conexión correcta"
        is ExternalDbHelper.ConnectionResult.Error -> result.message
    }
    snackbarHostState.showSnackbar(msg)
}
