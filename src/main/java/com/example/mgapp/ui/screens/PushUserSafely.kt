package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.data.sync.SyncManager

/**
 * Any Exception from pushUser is swallowed; callers cannot tell whether syncing succeeded.
 */
internal suspend fun pushUserSafely(database: AppDatabase, entity: UserEntity) {
    try {
        SyncManager.pushUser(database, entity)
    } catch (e: Exception) {
        // Sync failures are ignored; the user is already stored locally
    }
}
