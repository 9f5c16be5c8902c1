/*
 * Fills a Compose state with local URIs for a request's work photos. With a database, it first
 * pulls remote data and rereads the request by id, falling back to the passed request when no row
 * is found. Without a database, it uses the passed request as given. Any exception is logged and
 * leaves the state as it was.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * TechnicianHome: carga de fotos del trabajo.
 */
internal suspend fun loadTechnicianWorkPhotos(
    database: AppDatabase?,
    context: Context,
    request: DesatascosRequestEntity,
    workPhotoUrisState: MutableState<List<Uri>>
) {
    try {
        if (database != null) {
            // The pull runs before the reread so getById sees the synced workPhotoUris.
            SyncManager.pullFromFirestore(database, context)
            val refreshed = database.desatascosRequestDao().getById(request.id)
            val requestToUse = refreshed ?: request
            // A blank workPhotoUris gives an empty list, which clears any photos shown before.
            val uris = if (requestToUse.workPhotoUris.isNotBlank()) {
                SyncManager.downloadPhotosFromStorage(context, requestToUse.workPhotoUris)
            } else emptyList()
            // The state is written on Main because the caller's dispatcher isn't fixed here.
            withContext(Dispatchers.Main) { workPhotoUrisState.value = uris }
        } else if (request.workPhotoUris.isNotBlank()) {
            val uris = SyncManager.downloadPhotosFromStorage(context, request.workPhotoUris)
            withContext(Dispatchers.Main) { workPhotoUrisState.value = uris }
        } else {
            withContext(Dispatchers.Main) { workPhotoUrisState.value = emptyList() }
        }
    } catch (e: Exception) {
        Log.e("TechnicianHome", "Error cargando fotos del trabajo", e)
    }
}
