/*
 * Shows a snackbar telling the user the admin password was wrong.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showWrongPasswordSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Contraseña incorrecta")
}
