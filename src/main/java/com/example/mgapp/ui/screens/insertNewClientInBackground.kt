/*
 * Runs the whole client creation on Dispatchers.IO by wrapping insertNewClientAndSync and passing
 * every state through unchanged. The inner function switches to Dispatchers.Main only for its UI
 * update. This call suspends until the insert, sync and UI update have finished, and any exception
 * from them reaches the caller.
 */
package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.UserEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun insertNewClientInBackground(
    database: AppDatabase,
    newTelefonoState: MutableState<String>,
    newNombreState: MutableState<String>,
    newEmailState: MutableState<String>,
    newTelefono2State: MutableState<String>,
    newDniState: MutableState<String>,
    clientsListState: MutableState<List<UserEntity>>,
    selectedClientState: MutableState<UserEntity?>,
    showCreateClientDialogState: MutableState<Boolean>
) {
    withContext(Dispatchers.IO) {
        insertNewClientAndSync(
            database,
            newTelefonoState,
            newNombreState,
            newEmailState,
            newTelefono2State,
            newDniState,
            clientsListState,
            selectedClientState,
            showCreateClientDialogState
        )
    }
}
