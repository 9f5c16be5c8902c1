/*
 * Syncs the local database with Firestore, then stores every user with the role "cliente" in the
 * given state.
 */
package com.example.mgapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.data.sync.SyncManager

internal suspend fun loadClients(
    database: AppDatabase,
    context: Context,
    clientsState: MutableState<List<UserEntity>>
) {
    // The pull is called before the query so the query can read rows the sync wrote.
    SyncManager.pullFromFirestore(database, context)
    setClients(clientsState, database.userDao().getByRole("cliente"))
}
