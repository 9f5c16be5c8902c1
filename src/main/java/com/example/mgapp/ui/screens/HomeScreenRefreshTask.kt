package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.ClientUser
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal data class HomeScreenRefreshTask(
    val database: AppDatabase,
    val context: Context,
    val client: ClientUser,
    val clientRequests: MutableState<List<DesatascosRequestEntity>>
) {
    suspend fun run() {
        // Any exception from the pull or the query is swallowed, leaving clientRequests unchanged.
        try {
            val requests = withContext(Dispatchers.IO) {
                SyncManager.pullFromFirestore(database, context)
                database.desatascosRequestDao().getByClientId(client.id)
            }
            // Assigned on the caller's dispatcher; same filter as HomeScreenSyncTask, but no
            // notifications are shown.
            clientRequests.value = requests.filter { request ->
                request.status == "en_ruta" ||
                request.status == "en_proceso" ||
                request.status == "completada" ||
                (request.status == "pendiente" && request.assignedTechnicianId != 0L)
            }
        } catch (e: Exception) { }
    }
}
