/*
 * Uploads a photo on the IO dispatcher, appends its returned id to the request's comma-separated
 * workPhotoUris, saves that, then shows the local URI in the UI state. Any thrown exception is
 * logged and reported in a snackbar.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun uploadWorkPhoto(
    context: Context,
    database: AppDatabase?,
    uri: Uri,
    snackbarHostState: SnackbarHostState,
    request: DesatascosRequestEntity,
    onRequestUpdated: (DesatascosRequestEntity) -> Unit,
    workPhotoUrisState: MutableState<List<Uri>>
) {
    try {
        // A null syncId is passed on as an empty string.
        val syncId = request.syncId ?: ""

        // Subir foto (IO operation)
        val photoId = withContext(Dispatchers.IO) {
            uploadRequestPhoto(context, uri, syncId)
        }

        // A null id means the upload failed, so nothing is saved or added.
        if (photoId == null) {
            snackbarHostState.showSnackbar("Error al subir la foto. Verifica tu conexión.")
            return
        }

        // A blank value becomes an empty list so no leading comma appears; for example "a,b" plus
        // c gives "a,b,c".
        val currentUris = if (request.workPhotoUris.isNotBlank()) {
            request.workPhotoUris.split(",").toMutableList()
        } else mutableListOf()
        currentUris.add(photoId)

        val updated = currentUris.joinToString(",")
        // Persistir en DB en IO thread
        database?.let {
            withContext(Dispatchers.IO) {
                updateRequestPhoto(request, updated, it, onRequestUpdated)
            }
        }
        workPhotoUrisState.value = workPhotoUrisState.value + uri
        snackbarHostState.showSnackbar("Foto del trabajo subida correctamente")
    } catch (e: Exception) {
        Log.e("TechAssigned", "Error subiendo foto del trabajo (HQ)", e)
        snackbarHostState.showSnackbar("Error al subir la foto: ${e.message}")
    }
}
