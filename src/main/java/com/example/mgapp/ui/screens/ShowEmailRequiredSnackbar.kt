package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Suspends the caller until dismissed; launch it from a coroutine scope.
 */
private suspend fun showEmailRequiredSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Introduce el email")
}
