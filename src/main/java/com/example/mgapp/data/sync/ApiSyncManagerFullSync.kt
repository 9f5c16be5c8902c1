package com.example.mgapp.data.sync

import android.content.Context
import android.util.Log

import com.example.mgapp.data.db.AppDatabase

suspend fun apiSyncManagerFullSync(db: AppDatabase, context: Context): Boolean = try {
    // Built before pulling, so it reflects local rows as they were before the pull.
    val idMap = ApiSyncManager.buildLocalToApiMap(db)
    ApiSyncManager.pushUsers(db)
    ApiSyncManager.pullFromApi(db, context)
    ApiSyncManager.pushRequests(db, idMap)
    ApiSyncManager.pushShifts(db, idMap)
    ApiSyncManager.pushShiftHistory(db, idMap)
    // Any step that throws skips the later steps and returns false.
    true
} catch (e: Exception) { Log.e("ApiSync", "Error en fullSync", e); false }
