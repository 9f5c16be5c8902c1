/*
 * Uploads one work photo for a request and, only when the upload returns an id, appends that id to
 * the request's comma-joined photo list. It saves the list to the local database, then updates the
 * on-screen list and the callback. Failures are logged or printed and never rethrown.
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

suspend fun uploadRequestPhoto(
    request: DesatascosRequestEntity,
    uri: Uri,
    onWorkPhotosUpdate: (String) -> Unit,
    context: Context,
    database: AppDatabase,
    workPhotoUris: MutableState<List<Uri>>
) {
    // Any exception from the upload or the database write is printed and swallowed, so the caller
    // sees no change.
    try {
        val docId = request.syncId ?: ""
        // Upload the photo off the main thread; null means the upload failed
        val photoId = withContext(Dispatchers.IO) {
            SyncManager.uploadPhoto(context, uri, docId, "work")
        }
        if (photoId != null) {
            val currentPhotos = mutableListOf<String>()
            // Splitting a blank string would yield one empty entry, which would give ",c" instead
            // of "c".
            if (request.workPhotoUris.isNotBlank()) {
                currentPhotos.addAll(request.workPhotoUris.split(","))
            }
            currentPhotos.add(photoId)
            val updatedPhotoIds = currentPhotos.joinToString(",")
            withContext(Dispatchers.IO) {
                // The row stores ids joined by commas ("a,b" plus "c" gives "a,b,c").
                database.desatascosRequestDao().update(
                    request.copy(workPhotoUris = updatedPhotoIds)
                )
            }
            // The on-screen list grows by the local Uri, while the row and the callback get the
            // returned photo ids.
            workPhotoUris.value = workPhotoUris.value + uri
            onWorkPhotosUpdate(updatedPhotoIds)
        } else {
            Log.e("AdminRequests", "Error al subir foto a Firestore")
        }
    } catch (e: Exception) { e.printStackTrace() }
}
