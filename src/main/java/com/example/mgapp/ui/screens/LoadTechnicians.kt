/*
 * Syncs the local database with Firestore, then stores every user with the role "tecnico" in the
 * given state.
 */
package com.example.mgapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.data.sync.SyncManager

internal suspend fun loadTechnicians(
    database: AppDatabase,
    context: Context,
    techniciansState: MutableState<List<UserEntity>>
) {
    SyncManager.pullFromFirestore(database, context)
    // This follows the client loader's pattern exactly, and only the role string passed to
    // getByRole differs.
    setTechnicians(techniciansState, database.userDao().getByRole("tecnico"))
}
