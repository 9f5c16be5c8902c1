/*
 * Completes the finish dialog: it marks the dialog as uploading and captures both signature pads.
 * Each captured signature is uploaded on the IO dispatcher, the client one first, and a local copy
 * is kept under the id taken from the upload URL. Finally it passes the notes and both ids to
 * onComplete.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import com.example.mgapp.ui.components.SignaturePadState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun finishTechnicianDialog(
    request: com.example.mgapp.data.db.DesatascosRequestEntity,
    context: Context,
    clientSigState: SignaturePadState,
    techSigState: SignaturePadState,
    onComplete: (String, String, String) -> Unit,
    isUploading: androidx.compose.runtime.MutableState<Boolean>,
    notes: androidx.compose.runtime.MutableState<String>
) {
    // The finally block clears this flag even if capture or upload throws, and in that case
    // onComplete is not called.
    setFinishDialogUploading(isUploading, true)
    try {
        // A null syncId is passed on as an empty string.
        val syncId = request.syncId ?: ""
        val sigDir = File(context.filesDir, "signatures").apply { mkdirs() }
        val clientBmp = clientSigState.captureBitmap()
        val techBmp = techSigState.captureBitmap()
        var clientId = ""
        var techId = ""
        // An empty pad leaves its id as an empty string, and a blank id also skips the local save.
        if (clientBmp != null) {
            val uploadUrl = withContext(Dispatchers.IO) { uploadClientSignature(sigDir, context, syncId, clientBmp) }
            clientId = idFromUploadUrl(uploadUrl)
            if (clientId.isNotBlank()) saveBitmapToSignaturesDir(context, clientBmp, clientId)
        }
        if (techBmp != null) {
            val uploadUrl = withContext(Dispatchers.IO) { uploadTechSignature(sigDir, context, syncId, techBmp) }
            techId = idFromUploadUrl(uploadUrl)
            if (techId.isNotBlank()) saveBitmapToSignaturesDir(context, techBmp, techId)
        }
        onComplete(finishDialogNotes(notes), clientId, techId)
    } finally { setFinishDialogUploading(isUploading, false) }
}
