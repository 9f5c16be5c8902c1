/*
 * Writes a new work-photo string onto the request held in currentRequest, saves it to the local
 * database, publishes it back into the state and passes it to SyncManager. It then starts a
 * background reload of the request list.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * currentRequest must be non-null. photosStr replaces the whole work photos field rather than
 * adding to it.
 */
internal suspend fun adminRequestsPhotosUpdate(
    photosStr: String,
    database: AppDatabase,
    currentRequest: MutableState<DesatascosRequestEntity?>,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    context: Context,
    filterStatus: MutableState<String?>,
    allRequests: MutableState<List<DesatascosRequestEntity>>
) {
    withContext(Dispatchers.IO) {
        val updated = currentRequest.value!!.copy(workPhotoUris = photosStr)
        database.desatascosRequestDao().update(updated)
        currentRequest.value = updated
        SyncManager.pushRequest(database, updated)
    }
    // The reload is launched, not awaited, so this function returns before allRequests is
    // refreshed. It starts only after the update has been written and synced.
    coroutineScope.launch(Dispatchers.IO) { loadRequests(database, context, filterStatus, allRequests) }
}
