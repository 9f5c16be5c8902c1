/*
 * Captures the signature pad as a bitmap and writes it as a JPEG at quality 90 under
 * filesDir/signatures. It returns the file's absolute path, or null when nothing was captured.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.graphics.Bitmap
import com.example.mgapp.data.db.PresupuestoEntity
import com.example.mgapp.ui.components.SignaturePadState
import java.io.File
import java.io.FileOutputStream

internal fun saveSignature(
    signaturePadState: SignaturePadState,
    context: Context,
    presupuesto: PresupuestoEntity
): String? {
    val bitmap = signaturePadState.captureBitmap()

    if (bitmap == null) {
        return null
    }

    val signatureDir = File(context.filesDir, "signatures")
    signatureDir.mkdirs()

    // The name joins the budget id and the current millis, so a later signature for budget 7 gets
    // a new presupuesto_7_<millis>.jpg and does not replace the earlier file.
    val signatureFile = File(
        signatureDir,
        "presupuesto_${presupuesto.id}_${System.currentTimeMillis()}.jpg"
    )

    FileOutputStream(signatureFile).use { output ->
        bitmap.compress(
            Bitmap.CompressFormat.JPEG,
            90,
            output
        )
    }

    return signatureFile.absolutePath
}
