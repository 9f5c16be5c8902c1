package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Suspends the caller until dismissed; launch it from a coroutine scope.
 * Suspends the calling coroutine until this snackbar is dismissed or replaced.
 */
suspend fun showEmailRequiredSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Introduce el email")
}
