package com.example.mgapp.ui.screens

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/** Saves the bitmap as a JPEG named exactly id in filesDir/signatures, where PdfGenerator reads signatures. */
internal fun saveBitmapToSignaturesDir(context: Context, bitmap: Bitmap, id: String) {
    val dir = File(context.filesDir, "signatures").apply { mkdirs() }
    FileOutputStream(File(dir, id)).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
}
