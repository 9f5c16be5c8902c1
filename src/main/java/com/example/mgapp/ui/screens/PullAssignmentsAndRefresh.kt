/*
 * Pulls assignments from the server, then reloads this technician's requests from the local
 * database, dropping those marked "completada". The resulting list is published to the UI state.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.TechnicianUser
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun pullAssignmentsAndRefresh(
    db: AppDatabase,
    context: Context,
    tech: TechnicianUser,
    assignedRequests: MutableState<List<DesatascosRequestEntity>>,
) {
    SyncManager.pullAssignmentsOnly(db, context)
    val list = db.desatascosRequestDao().getByTechnicianId(tech.id).filter { it.status != "completada" }
    // The state is written on Main because syncAssignmentsWithSnackbar runs this function on the
    // IO dispatcher.
    withContext(Dispatchers.Main) { applyAssignedRequests(assignedRequests, list) }
}
