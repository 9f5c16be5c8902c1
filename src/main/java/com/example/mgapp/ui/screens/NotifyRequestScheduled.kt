/*
 * Passes a non-null request to the callback, then shows a scheduling confirmation snackbar.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.example.mgapp.data.db.DesatascosRequestEntity

internal suspend fun notifyRequestScheduled(
    request: DesatascosRequestEntity?,
    onRequestUpdated: (DesatascosRequestEntity) -> Unit,
    snackbarHostState: androidx.compose.material3.SnackbarHostState
): SnackbarResult {
    request?.let { onRequestUpdated(it) }
    // Suspends until the snackbar is dismissed or its action is taken, and returns that result.
    return snackbarHostState.showSnackbar("Cita programada. El cliente la verá en su panel.")
}
