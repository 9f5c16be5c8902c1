/*
 * Refreshes local data from Firestore, re-reads the request by id, downloads its work photos when
 * it has any, and publishes the resulting URIs to state on the main dispatcher. Any failure along
 * the way is logged and leaves the state untouched.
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

// ============ Carga y actualización de fotos de trabajos ============
suspend fun loadWorkPhotos(
    database: AppDatabase,
    context: Context,
    request: DesatascosRequestEntity,
    workPhotoUrisState: MutableState<List<Uri>>
) {

        try {
            // Sincroniza los datos desde Firestore antes de leer la solicitud
            SyncManager.pullFromFirestore(database, context)
            val refreshed = database.desatascosRequestDao().getById(request.id)
            // Falls back to the passed request when the row is missing locally.
            val requestToUse = refreshed ?: request
            // A blank URI string yields an empty list, so photos from an earlier load are cleared.
            val workPhotos = if (requestToUse.workPhotoUris.isBlank()) {
                emptyList()
            } else {
                SyncManager.downloadPhotosFromStorage(context, requestToUse.workPhotoUris)
            }
            withContext(Dispatchers.Main) {
                updateWorkPhotoUris(workPhotos, workPhotoUrisState)
            }
        } catch (e: Exception) {
            Log.e("AdminRequests", "Error cargando fotos del trabajo", e)
        }

}
