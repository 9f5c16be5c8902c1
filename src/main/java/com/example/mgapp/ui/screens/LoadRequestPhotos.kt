/*
 * Downloads a request's work photos and then its client photos through SyncManager. It then writes
 * both URI lists and clears the loading flag on the main dispatcher. On any exception it logs the
 * error and only clears the flag, leaving the previous URI lists untouched.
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

// Helper que descarga las fotos del cliente y de ejecucion desde Storage.
// El resultado se aplica a los estados en el hilo principal.
suspend fun loadRequestPhotos(
    request: DesatascosRequestEntity,
    context: Context,
    workUris: MutableState<List<Uri>>,
    clientUris: MutableState<List<Uri>>,
    isLoadingPhotos: MutableState<Boolean>
) {
    try {
        // A blank URI string skips the download and yields an empty list.
        val workPhotos: List<Uri> = if (request.workPhotoUris.isNotBlank()) {
            SyncManager.downloadPhotos(context, request.workPhotoUris)
        } else {
            emptyList()
        }

        val clientPhotos: List<Uri> = if (request.photoUris.isNotBlank()) {
            SyncManager.downloadPhotos(context, request.photoUris)
        } else {
            emptyList()
        }

        // Both lists are assigned in one block, so if the second download throws, neither list is
        // updated.
        withContext(Dispatchers.Main) {
            workUris.value = workPhotos
            clientUris.value = clientPhotos
            isLoadingPhotos.value = false
        }

    } catch (e: Exception) {
        Log.e("ClientCompletedServices", "Error descargando fotos", e)

        withContext(Dispatchers.Main) {
            isLoadingPhotos.value = false
        }
    }
}
