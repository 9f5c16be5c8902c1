/*
 * Writes the technician signature as a quality-90 JPEG, exposes it through the app's FileProvider
 * and uploads it tagged signature_technician, returning uploadPhoto's result.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import com.example.mgapp.data.sync.SyncManager
import java.io.File
import java.io.FileOutputStream

internal suspend fun uploadTechSignature(
    sigDir: File,
    context: Context,
    syncId: String,
    techBmp: Bitmap
): String? {
    // The name differs from the client file, so both signatures can share sigDir.
    val techTempFile = File(sigDir, "temp_tech.jpg")
    FileOutputStream(techTempFile).use { techBmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    val techUri: Uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", techTempFile)
    return SyncManager.uploadPhoto(context, techUri, syncId, "signature_technician")
}
