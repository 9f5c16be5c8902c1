package com.example.mgapp.data.sync

import android.content.Context
import android.util.Log
import com.example.mgapp.data.db.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ApiSyncManager.pullFromApi(db: AppDatabase, context: Context): Boolean = withContext(Dispatchers.IO) {
    try {
        val userIdMap = mutableMapOf<String, Int>()
        val requestIdMap = mutableMapOf<String, Int>()
        // The maps are shared across steps, so users and requests are pulled before the shifts,
        // history and invoices that take them.
        pullUsers(db, userIdMap)
        pullRequests(db, userIdMap, requestIdMap)
        pullShifts(db, userIdMap)
        pullShiftHistory(db, userIdMap)
        pullInvoices(db, userIdMap, requestIdMap)
        // Runs last; an exception in any earlier pull skips it and returns false.
        pullAppConfigInternal(context)
        true
    } catch (e: Exception) {
        Log.e("ApiSync", "Error pullFromApi", e)
        false
    }
}
