/*
 * Hands the database and context to SyncManager.pullFromFirestore so screens can start a pull.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.sync.SyncManager

internal suspend fun pullSyncData(db: AppDatabase, context: Context) {
    SyncManager.pullFromFirestore(db, context)
}
