package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

import com.example.mgapp.data.db.UserEntity

internal suspend fun addInsertedClient(
    inserted: UserEntity,
    clientsListDelegate: MutableState<List<UserEntity>>,
    selectedClientDelegate: MutableState<UserEntity?>,
    showCreateClientDialogDelegate: MutableState<Boolean>
) {
    // Appends without reloading or removing duplicates; the new client then becomes selected and
    // the dialog closes.
    setClientsList(clientsListDelegate, readClientsList(clientsListDelegate) + inserted)
    setSelectedClient(selectedClientDelegate, inserted)
    setShowCreateClientDialog(showCreateClientDialogDelegate, false)
}
