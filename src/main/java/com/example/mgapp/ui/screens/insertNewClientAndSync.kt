/*
 * Builds a client from the trimmed new-client fields, inserts it locally and pushes it through
 * SyncManager. It then reads the stored row back and, on the main dispatcher, hands it to
 * addInsertedClient with the list, selection and dialog states. insertNewClientInBackground calls
 * it on Dispatchers.IO.
 */
package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.data.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun insertNewClientAndSync(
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
    // The password is left empty and the role is fixed to cliente.
    val newClient = UserEntity(
        nombre = readNewNombre(newNombreState).trim(),
        email = readNewEmail(newEmailState).trim(),
        telefono = readNewTelefono(newTelefonoState).trim(),
        telefono2 = readNewTelefono2(newTelefono2State).trim(),
        dni = readNewDni(newDniState).trim(),
        contraseña = "",
        rol = "cliente"
    )
    val insertedId = database.userDao().insert(newClient)
    // The id returned by insert is copied into the entity so that the pushed record carries the
    // local id.
    val entity = newClient.copy(id = insertedId)
    SyncManager.pushUser(database, entity)

    // The row is read back from the database; if it is not found, no UI state changes.
    val inserted = database.userDao().getById(insertedId)
    if (inserted != null) {
        withContext(Dispatchers.Main) {
            addInsertedClient(
                inserted,
                clientsListState,
                selectedClientState,
                showCreateClientDialogState
            )
        }
    }
}
