package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.ui.components.SignaturePadState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Helper que sube las firmas del cliente y del tecnico al finalizar la obra.
// Si una firma no se captura o la url no da un id, el callback recibe ese id vacio.
suspend fun uploadFinishSignatures(
    request: DesatascosRequestEntity,
    context: Context,
    clientSigState: SignaturePadState,
    techSigState: SignaturePadState,
    onComplete: (notes: String, clientSigId: String, techSigId: String) -> Unit,
    isUploading: MutableState<Boolean>,
    notes: MutableState<String>
) {
    // Cleared in finally, so the flag resets even when capture or upload throws; onComplete is
    // then skipped.
    isUploading.value = true
    try {
        val requestUuid = request.syncId ?: ""
        val signatureDir = File(context.filesDir, "signatures").apply { mkdirs() }

        var clientSigId = ""
        var techSigId = ""

        // Ambas firmas se capturan antes de empezar a subir
        val clientBitmap = clientSigState.captureBitmap()
        val techBitmap = techSigState.captureBitmap()

        clientBitmap?.let { bitmap ->
            val url = withContext(Dispatchers.IO) {
                uploadClientSignature(signatureDir, context, requestUuid, bitmap)
            }
            clientSigId = idFromUploadUrl(url)
            // A local copy is kept only when the url yielded an id.
            if (clientSigId.isNotBlank()) {
                saveBitmapToSignaturesDir(context, bitmap, clientSigId)
            }
        }

        techBitmap?.let { bitmap ->
            val url = withContext(Dispatchers.IO) {
                uploadTechSignature(signatureDir, context, requestUuid, bitmap)
            }
            techSigId = idFromUploadUrl(url)
            if (techSigId.isNotBlank()) {
                saveBitmapToSignaturesDir(context, bitmap, techSigId)
            }
        }

        // Runs only after both uploads finish, with the notes as read at this moment.
        onComplete(notes.value, clientSigId, techSigId)
    } finally {
        isUploading.value = false
    }
}
