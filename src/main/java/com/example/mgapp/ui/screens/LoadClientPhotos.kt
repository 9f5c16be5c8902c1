/*
 * Downloads the client's photos for a request when its photoUris string is not blank, then
 * publishes the resulting URI list and clears the loading flag. A blank string skips the download
 * and publishes an empty list. On any exception the error is logged and only the flag is cleared,
 * so the previous photo list stays as it was.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadClientPhotos(request: DesatascosRequestEntity, context: Context, photoUris: MutableState<List<Uri>>, isLoadingClientPhotos: MutableState<Boolean>) {
    try {
        // Descargar fotos iniciales que el cliente subió (en Storage)
        val clientPhotos = if (!request.photoUris.isBlank()) {
            SyncManager.downloadPhotosFromStorage(context, request.photoUris)
        } else {
            emptyList()
        }
        
        // State writes are switched to the main thread so Compose observers are updated from the
        // UI thread, whatever dispatcher the caller runs on.
        withContext(Dispatchers.Main) {
            photoUris.value = clientPhotos
            isLoadingClientPhotos.value = false
        }
    } catch (e: Exception) {
        Log.e("TechnicianHome", "Error descargando fotos del cliente", e)
        withContext(Dispatchers.Main) {
            isLoadingClientPhotos.value = false
        }
    }
}
