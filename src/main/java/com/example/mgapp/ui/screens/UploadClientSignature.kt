/*
 * Writes the client signature as a quality-90 JPEG, exposes it through the app's FileProvider and
 * uploads it tagged signature_client, returning uploadPhoto's result.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import com.example.mgapp.data.sync.SyncManager
import java.io.File
import java.io.FileOutputStream

internal suspend fun uploadClientSignature(
    sigDir: File,
    context: Context,
    syncId: String,
    clientBmp: Bitmap
): String? {
    // The fixed name means each call overwrites the previous client file.
    val clientTempFile = File(sigDir, "temp_client.jpg")
    FileOutputStream(clientTempFile).use { clientBmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    val clientUri: Uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", clientTempFile)
    return SyncManager.uploadPhoto(context, clientUri, syncId, "signature_client")
}
