/*
 * Asks in a snackbar for at least one data type to be selected, suspending until dismissed.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showSelectDataTypesMessage(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Selecciona al menos un tipo de datos")
}
