/*
 * Adds a newly inserted client to the list state, selects it and closes the create-client dialog,
 * in that order.
 */
package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

import com.example.mgapp.data.db.UserEntity

internal suspend fun addInsertedClient(
    inserted: UserEntity,
    clientsListState: MutableState<List<UserEntity>>,
    selectedClientState: MutableState<UserEntity?>,
    showCreateClientDialogState: MutableState<Boolean>
) {
    // The new list is the current one plus the inserted entry, so it lands last, and no existing
    // copy is checked for.
    setClientsList(clientsListState, readClientsList(clientsListState) + inserted)
    setSelectedClient(selectedClientState, inserted)
    setShowCreateClientDialog(showCreateClientDialogState, false)
}
