/*
 * Creates a service request for a client by building the row, inserting it locally and pushing it
 * for sync on the IO dispatcher. Afterwards, the list is reloaded from the database, the create
 * dialog is closed and a snackbar is shown.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.data.sync.SyncManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun submitNewService(
    snackbarHostState: SnackbarHostState,
    client: UserEntity,
    selectedTypesIds: List<String>,
    address: String,
    notes: String,
    database: AppDatabase,
    scope: CoroutineScope,
    context: Context,
    filterStatusState: MutableState<String?>,
    allRequestsState: MutableState<List<DesatascosRequestEntity>>,
    showCreateServiceDialogState: MutableState<Boolean>
) {
    // Crear el servicio en estado pendiente, sin técnico asignado.
    withContext(Dispatchers.IO) {
        // Selected service type ids are stored comma-joined. Address and notes are trimmed, and
        // no photos are attached.
        val entity = DesatascosRequestEntity(
            clientId = client.id,
            clientName = client.nombre,
            clientEmail = client.email,
            clientPhone = client.telefono,
            selectedTypes = selectedTypesIds.joinToString(","),
            address = address.trim(),
            photoUris = "",
            status = "pendiente",
            notes = notes.trim(),
            syncId = SyncManager.generateSyncId()
        )
        // The entity above has no assigned id, and insert returns the generated one.
        val newId = database.desatascosRequestDao().insert(entity)
        // copy sets only the new id and keeps every other field, including the syncId.
        val saved = entity.copy(id = newId)
        // An exception thrown here leaves the withContext block, so the reload, dialog close and
        // snackbar do not run.
        SyncManager.pushRequest(database, saved)
    }

    // Runs after the IO block returns, so the reload reads the database after the insert.
    loadRequests(database, context, filterStatusState, allRequestsState)
    setShowCreateServiceDialog(showCreateServiceDialogState, false)
    // showSnackbar suspends until the snackbar is dismissed, so this function returns last.
    snackbarHostState.showSnackbar("Servicio creado. Ábrelo para asignar un técnico.")
}
