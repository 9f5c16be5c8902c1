/*
 * Shows the client-created confirmation and pops the back stack only after it closes, returning
 * false if nothing was popped.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.navigation.NavController

internal suspend fun showClienteCreatedAndPopBack(snackbarHostState: SnackbarHostState, navController: NavController): Boolean {
    snackbarHostState.showSnackbar("Cliente dado de alta")
    return navController.popBackStack()
}
