/*
 * Suspends while a snackbar reports, in Spanish, that the photo was not saved.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showPhotoSaveError(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("No se guardó la foto. Inténtalo de nuevo.")
}
