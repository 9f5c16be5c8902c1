/*
 * Runs a pull from the API at login and swallows any Exception, so login continues whether or not
 * the sync succeeds.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.sync.SyncManager

/**
 * Returns whatever the pull returns, or Unit after a failure.
 */
internal suspend fun pullSyncOnLogin(db: AppDatabase, context: Context): Any? =
    try {
        SyncManager.pullFromApi(db, context)
    } catch (_: Exception) {
        // Silencioso: si falla el pull, se ignora
        Unit
    }
