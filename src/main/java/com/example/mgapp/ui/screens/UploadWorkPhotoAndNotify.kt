package com.example.mgapp.ui.screens

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.material3.SnackbarHostState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Subida reutilizable de una foto de trabajo (HQ):
 * - Sube la imagen con `SyncManager.uploadPhoto` usando `request.syncId`
 * - Persiste el nuevo id en Room y hace pushRequest
 * - Recarga la solicitud actualizada desde Room y notifica con `onRequestUpdated`
 * - Añade la foto original a la lista mediante `setWorkPhotoUris`
 * - Muestra Snackbar con el resultado
 */
suspend fun uploadWorkPhotoAndNotify(
    context: Context,
    database: AppDatabase?,
    request: DesatascosRequestEntity,
    photoUri: Uri,
    snackbarHostState: SnackbarHostState,
    onRequestUpdated: (DesatascosRequestEntity) -> Unit,
    setWorkPhotoUris: (List<Uri>) -> Unit,
    getWorkPhotoUrisList: () -> List<Uri>
) {
    try {
        val syncId = request.syncId ?: ""
        val photoId = withContext(Dispatchers.IO) {
            SyncManager.uploadPhoto(context, photoUri, syncId, "work")
        }
        if (photoId != null) {
            val currentIds = if (request.workPhotoUris.isNotBlank()) {
                // A blank field starts an empty list, because splitting an empty string would
                // leave one empty entry; for example "a,b" plus "c" stores "a,b,c".
                request.workPhotoUris.split(",").toMutableList()
            } else {
                mutableListOf()
            }
            currentIds.add(photoId)
            val updated = currentIds.joinToString(",")

            // Without a database the new id is neither saved nor pushed, yet the local list and
            // the success message still update.
            if (database != null) {
                withContext(Dispatchers.IO) {
                    val updatedRequest = request.copy(
                        workPhotoUris = updated
                    )
                    database.desatascosRequestDao().update(updatedRequest)
                    SyncManager.pushRequest(database, updatedRequest)

                    // Recargar la solicitud actualizada de Room para obtener la versión final y notificar
                    val updatedFromDb = database.desatascosRequestDao().getById(request.id)
                    if (updatedFromDb != null) {
                        // This callback runs inside the IO context, not on the caller's
                        // dispatcher.
                        onRequestUpdated(updatedFromDb)
                    }
                }
            }

            // This list keeps the local Uri, while Room stores the server id.
            val newList = getWorkPhotoUrisList() + photoUri
            setWorkPhotoUris(newList)

            snackbarHostState.showSnackbar("Foto del trabajo subida correctamente")
        } else {
            snackbarHostState.showSnackbar("Error al subir la foto. Verifica tu conexión.")
        }
    } catch (e: Exception) {
        // Failures after the upload, in update or push, also land here and show an error.
        Log.e("TechnicianHome", "Error subiendo foto del trabajo (HQ)", e)
        snackbarHostState.showSnackbar("Error al subir la foto: ${e.message}")
    }
}
