package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.SyncManager

/**
 * Has the same steps as pullAndUpdateRequest: pull remote data, then reload this request by id.
 */
suspend fun pullAndUpdateRequestAgain(
    database: AppDatabase,
    context: Context,
    request: DesatascosRequestEntity,
    currentRequestState: MutableState<DesatascosRequestEntity>
) {
    SyncManager.pullFromFirestore(database, context)
    val updated = database.desatascosRequestDao().getById(request.id)
    // The current state is left unchanged when the row is not found.
    if (updated != null) {
        setCurrentRequest(currentRequestState, updated)
    }
}
