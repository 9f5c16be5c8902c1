/*
 * Fetches every request for the given client from the database, keeps only those whose status
 * equals "completada", and assigns the result to the Compose state so its readers recompose.
 */
package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.ClientUser
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity

fun loadCompletedRequests(
    database: AppDatabase,
    client: ClientUser,
    completedRequests: MutableState<List<DesatascosRequestEntity>>
) {
    val all: List<DesatascosRequestEntity> =
        database.desatascosRequestDao().getByClientId(client.id)

    // This is an exact, case-sensitive string match, so any other spelling or casing of the status
    // is dropped.
    val completed: List<DesatascosRequestEntity> =
        all.filter { it.status == "completada" }

    // Actualiza la lista de servicios completados
    completedRequests.value = completed
}
