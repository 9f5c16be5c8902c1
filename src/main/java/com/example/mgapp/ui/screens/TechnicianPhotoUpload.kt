/*
 * Uploads a work photo, appends the returned id to the request's comma-separated list, stores that
 * list when a database exists, then adds the local uri to the state. Every path ends in a
 * snackbar.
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

internal suspend fun uploadTechnicianWorkPhoto(
    request: DesatascosRequestEntity,
    database: AppDatabase?,
    uri: Uri,
    snackbarHostState: SnackbarHostState,
    context: Context,
    onRequestUpdated: (DesatascosRequestEntity) -> Unit,
    workPhotoUrisState: MutableState<List<Uri>>
) {
    try {
        // A missing syncId becomes an empty string; the upload is still attempted.
        val syncId = request.syncId ?: ""
        val photoId = withContext(Dispatchers.IO) {
            uploadRequestPhoto(context, uri, syncId)
        }
        // A null id means the user is told, and nothing is stored or added to state.
        if (photoId == null) {
            snackbarHostState.showSnackbar("Error al subir la foto. Verifica tu conexión.")
            return
        }
        // The blank check avoids split giving [""], which would make the join produce ",id".
        val current = if (request.workPhotoUris.isNotBlank())
            request.workPhotoUris.split(",").toMutableList()
        else mutableListOf()
        current.add(photoId)
        val updated = current.joinToString(",")
        // A null database skips persisting, yet the state and success message still update.
        database?.let {
            withContext(Dispatchers.IO) {
                updateRequestPhoto(request, updated, it, onRequestUpdated)
            }
        }
        setWorkPhotoUris(workPhotoUrisState, getWorkPhotoUris(workPhotoUrisState) + uri)
        snackbarHostState.showSnackbar("Foto del trabajo subida correctamente")
    } catch (e: Exception) {
        Log.e("TechnicianHome", "Error subiendo foto del trabajo", e)
        snackbarHostState.showSnackbar("Error al subir la foto: ${e.message}")
    }
}

// Getter/setter para propiedad delegada
internal fun getWorkPhotoUris(s: MutableState<List<Uri>>) = s.value
internal fun setWorkPhotoUris(s: MutableState<List<Uri>>, v: List<Uri>) { s.value = v }
