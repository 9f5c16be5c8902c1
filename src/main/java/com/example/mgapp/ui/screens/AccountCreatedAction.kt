/*
 * Ends account creation; the two MutableState values belong to the calling screen, which reacts
 * when they change to show the activation dialog.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.example.mgapp.config.Session

/** Cierre tras cuenta creada: con sesión → pop atrás; sin sesión → diálogo de activación. */
suspend fun accountCreatedAction(
    snackbarHostState: SnackbarHostState,
    email: String,
    navController: NavController,
    showActivationDialog: MutableState<Boolean>,
    activationEmailForDialog: MutableState<String>
) {
    if (Session.isLoggedIn()) {
        snackbarHostState.showSnackbar("Cuenta creada. Se enviará un correo a $email para activar la cuenta.")
        // Runs only once the snackbar is dismissed, because showSnackbar suspends until then.
        navController.popBackStack()
    } else {
        showActivationDialog.value = true
        activationEmailForDialog.value = email
    }
}
