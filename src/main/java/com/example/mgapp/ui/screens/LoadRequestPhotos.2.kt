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
    photoUrisState: MutableState<List<Uri>>,
    workPhotoUrisState: MutableState<List<Uri>>,
    isLoadingClientPhotos: MutableState<Boolean>
) {
    // Downloads run on the caller's dispatcher; only the state update switches to Main.
    try {
        // A blank field skips the download and yields an empty list.
        val photos = if (request.photoUris.isBlank()) {
            emptyList()
        } else {
            SyncManager.downloadPhotosFromStorage(context, request.photoUris)
        }
        val workPhotos = if (request.workPhotoUris.isBlank()) {
            emptyList()
        } else {
            SyncManager.downloadPhotosFromStorage(context, request.workPhotoUris)
        }

        // Both lists and the flag are written together on Main.
        withContext(Dispatchers.Main) {
            applyLoadedPhotos(
                photos = photos,
                workPhotos = workPhotos,
                photoUrisState = photoUrisState,
                workPhotoUrisState = workPhotoUrisState,
                isLoadingClientPhotos = isLoadingClientPhotos
            )
        }
    } catch (e: Exception) {
        // A failure in either download applies neither list; only the loading flag is cleared.
        Log.e("TechAssigned", "Error cargando fotos", e)
        withContext(Dispatchers.Main) {
            clearPhotoLoading(isLoadingClientPhotos)
        }
    }
}
