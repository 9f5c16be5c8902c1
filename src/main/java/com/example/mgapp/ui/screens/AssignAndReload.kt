/*
 * Assigns a technician off the main thread and suspends until the assignment finishes. It then
 * starts a list reload in the given scope, using the current status filter.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Assign on IO then reload list on caller's coroutine scope. */
internal suspend fun assignAndReload(
    techId: Long,
    database: AppDatabase,
    currentRequest: MutableState<DesatascosRequestEntity?>,
    context: Context,
    scope: CoroutineScope,
    filterStatus: MutableState<String?>,
    allRequests: MutableState<List<DesatascosRequestEntity>>
) {
    withContext(Dispatchers.IO) {
        assignTechnician(techId, database, currentRequest, context)
    }
    // Launched, not awaited, so this function returns before the reload completes. The reload only
    // starts after the assignment has returned.
    scope.launch(Dispatchers.IO) { loadRequests(database, context, filterStatus, allRequests) }
}
