/*
 * Inserts a user row through the DAO on the caller's coroutine context and returns its Long
 * result.
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.UserEntity

internal suspend fun insertTechnicianEntity(database: AppDatabase, entity: UserEntity): Long {
    return database.userDao().insert(entity)
}
