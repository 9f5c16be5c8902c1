package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Muestra un mensaje al usuario cuando se deniega el permiso de cámara.
 */
suspend fun showCameraPermissionMessage(snackbarHostState: SnackbarHostState) {
    // Suspends until the snackbar is dismissed.
    snackbarHostState.showSnackbar("Se necesita permiso de cámara para añadir fotos del trabajo.")
}
