package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Suspends until the snackbar is dismissed, so callers resume only afterwards.
 */
private suspend fun showCameraPermissionNeededSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Se necesita permiso de c\u00e1mara para a\u00f1adir fotos del trabajo.")
}
