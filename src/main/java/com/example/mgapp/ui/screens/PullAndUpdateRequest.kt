/*
 * Refreshes one request shown on screen: a full pull into the local database must finish before
 * the row is re-read by id and written into the state.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.SyncManager

suspend fun pullAndUpdateRequest(
    database: AppDatabase,
    context: Context,
    request: DesatascosRequestEntity,
    currentRequestState: MutableState<DesatascosRequestEntity>
) {
    // Pull fresh data from Firestore
    SyncManager.pullFromFirestore(database, context)

    // Reload the current request
    val updated = database.desatascosRequestDao().getById(request.id)
    // If the row is no longer found by id, the state keeps the old request.
    if (updated != null) {
        setCurrentRequest(currentRequestState, updated)
    }
}
