package com.example.mgapp.data.sync

import android.util.Log
import com.example.mgapp.data.db.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Any exception in either pull yields false; pulls that already finished are not undone here.
 */
suspend fun ApiSyncManager.pullAssignmentsOnly(db: AppDatabase): Boolean = withContext(Dispatchers.IO) {
    try {
        val userIdMap = mutableMapOf<String, Int>()
        val requestIdMap = mutableMapOf<String, Int>()
        // Users are pulled before requests because pullRequests receives the same userIdMap.
        pullUsers(db, userIdMap)
        pullRequests(db, userIdMap, requestIdMap)
        true
    } catch (e: Exception) {
        Log.e("ApiSync", "Error pullAssignmentsOnly", e)
        false
    }
}
