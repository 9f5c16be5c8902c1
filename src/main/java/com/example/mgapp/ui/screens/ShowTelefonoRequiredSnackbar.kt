/*
 * Asks for the missing phone number and suspends the caller until the snackbar closes.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showTelefonoRequiredSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Introduce el teléfono")
}
