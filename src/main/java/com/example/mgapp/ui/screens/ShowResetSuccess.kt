package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState

/**
 * Tras el reseteado total: cierra el diálogo de confirmación, pliega la zona de peligro y muestra el mensaje de éxito.
 */
suspend fun showResetSuccess(
    snackbarHostState: SnackbarHostState,
    showDeleteAllConfirmDialog: MutableState<Boolean>,
    expandedDangerZone: MutableState<Boolean>
): SnackbarResult {
    // The state is cleared before the snackbar because showSnackbar suspends until dismissed,
    // which would otherwise delay closing the dialog.
    showDeleteAllConfirmDialog.value = false
    expandedDangerZone.value = false
    return snackbarHostState.showSnackbar(
        "✓ Aplicación reseteada. Todos los dispositivos sincronizarán el vaciado. Espera unos segundos."
    )
}
