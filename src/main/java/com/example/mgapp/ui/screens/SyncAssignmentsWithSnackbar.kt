/*
 * Refreshes the assigned requests on the IO dispatcher, then shows a confirmation snackbar back on
 * the caller's context.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.TechnicianUser
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fuerza sync (pull asignaciones), recarga lista de asignadas y muestra SnackBar.
 */
internal suspend fun syncAssignmentsWithSnackbar(
    technician: TechnicianUser?,
    database: AppDatabase?,
    snackbarHostState: SnackbarHostState,
    context: Context,
    assignedRequests: MutableState<List<DesatascosRequestEntity>>,
) {
    // With no technician or no database the function returns silently, and no snackbar appears.
    val tech = technician ?: return
    val db = database ?: return
    withContext(Dispatchers.IO) {
        pullAssignmentsAndRefresh(db, context, tech, assignedRequests)
    }
    // This line is reached only if the pull succeeds. showSnackbar suspends until the snackbar is
    // dismissed.
    snackbarHostState.showSnackbar("Asignaciones actualizadas")
}
