/*
 * Runs pullSyncData for the given database and context on the IO dispatcher, suspending until it
 * finishes.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import com.example.mgapp.data.db.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadLocalData(db: AppDatabase, context: Context) {
    withContext(Dispatchers.IO) {
        pullSyncData(db, context)
    }
}
