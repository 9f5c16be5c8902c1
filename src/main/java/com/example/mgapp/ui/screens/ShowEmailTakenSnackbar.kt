/*
 * Shows a fixed email-already-registered snackbar and returns its result to the caller.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

suspend fun showEmailTakenSnackbar(snackbarHostState: SnackbarHostState): SnackbarResult =
    snackbarHostState.showSnackbar("Email ya registrado")
