/*
 * Private, so only code in this same file can call it.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

private suspend fun showStatusMessageSnackbar(snackbarHostState: SnackbarHostState, msg: String) {
    snackbarHostState.showSnackbar(msg)
}
