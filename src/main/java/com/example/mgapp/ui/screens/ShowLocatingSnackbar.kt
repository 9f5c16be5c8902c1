/*
 * Shows a searching-for-location snackbar and suspends the caller until the snackbar is dismissed.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

@Suppress("DEPRECATION")
internal suspend fun showLocatingSnackbar(snackbarHostState: SnackbarHostState) {
    @Suppress("DEPRECATION")
    snackbarHostState.showSnackbar("Buscando tu ubicación...")
}
