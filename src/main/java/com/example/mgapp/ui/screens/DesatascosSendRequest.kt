/*
 * Turns the form state into a desatascos request by uploading any photos, pushing the client's
 * stored user row, saving the request locally and then pushing it, with one sync id shared by the
 * photos and the request.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.ClientUser
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.SyncManager

internal suspend fun desatascosSendRequest(context: Context, database: AppDatabase, client: ClientUser, selectedTypes: MutableState<Set<String>>, photoUris: MutableState<List<Uri>>, address: MutableState<String>, locationLat: MutableState<Double>, locationLng: MutableState<Double>) {
    // The selected types become one comma-joined string in the set's iteration order, e.g. {a, b}
    // becomes "a,b".
    val problemas = selectedTypes.value.joinToString(",")
    val syncId = SyncManager.generateSyncId()
    // With no photos, no upload is made and the request stores an empty photo field.
    val photoUrls = if (photoUris.value.isNotEmpty()) {
        SyncManager.uploadPhotos(context, photoUris.value, syncId, "service")
    } else ""
    // The user is re-read from the database rather than taken from client; if no row exists for
    // client.id, the user push is skipped.
    val freshUser = database.userDao().getById(client.id)
    freshUser?.let { SyncManager.pushUser(database, it) }
    // Store locally first, then push the saved row with its generated id
    val request = DesatascosRequestEntity(
        clientId = client.id,
        clientName = client.nombre,
        clientEmail = client.email,
        clientPhone = client.telefono,
        selectedTypes = problemas,
        address = address.value,
        latitude = locationLat.value,
        longitude = locationLng.value,
        photoUris = photoUrls,
        status = "pendiente",
        syncId = syncId
    )
    val insertedId = database.desatascosRequestDao().insert(request)
    SyncManager.pushRequest(database, request.copy(id = insertedId))
}
