/*
 * Syncs from Firestore, loads every request, narrows the list by the selected filter key, and
 * stores it sorted by status rank and then newest first.
 */
package com.example.mgapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.SyncManager

internal suspend fun loadRequests(
    database: AppDatabase,
    context: Context,
    filterStatusState: MutableState<String?>,
    allRequestsState: MutableState<List<DesatascosRequestEntity>>
) {
    SyncManager.pullFromFirestore(database, context)
    val all = database.desatascosRequestDao().getAll()
    // A null filter key and any unrecognised key both keep every request unfiltered.
    val requests = when (readFilterStatus(filterStatusState)) {
        null -> all
        "nuevos" -> all.filter { it.status == "pendiente" }
        "asignados" -> all.filter { it.status in listOf("en_ruta", "en_proceso") }
        "terminados" -> all.filter { it.status == "completada" }
        else -> all
    }
    // A "completada" request from today still sorts after an older "pendiente" one, because status
    // rank (3 versus 0) decides before createdAt.
    setAllRequests(allRequestsState, requests.sortedWith(CreatedAtDescendingComparator(StatusComparator())))
}
