/*
 * Closes the delete confirmation dialog and the danger zone, then reports the successful deletion
 * in a snackbar.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState

internal suspend fun confirmDeleteData(snackbarHostState: SnackbarHostState, showDeleteConfirmDialog: MutableState<Boolean>, expandedDangerZone: MutableState<Boolean>): SnackbarResult {
    setShowDeleteConfirmDialog(showDeleteConfirmDialog, false)
    setExpandedDangerZone(expandedDangerZone, false)
    // Suspends until the snackbar is dismissed, then returns how it was dismissed.
    return snackbarHostState.showSnackbar("Datos eliminados correctamente (local y servidor)")
}
