package com.example.mgapp.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

/** Abre una foto en el visor del sistema; las fotos en caché (file://) se comparten por el FileProvider. */
fun openImageUri(context: Context, uri: Uri) {
    val shared = if (uri.scheme == "file") {
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", File(uri.path!!))
    } else uri
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(shared, "image/*")
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, "No hay aplicación para ver imágenes", Toast.LENGTH_SHORT).show()
    }
}

/** Lee la imagen de [uri] y la devuelve en Base64 (sin saltos de línea), o null si no se puede leer. */
fun uriToBase64(context: Context, uri: Uri): String? = try {
    context.contentResolver.openInputStream(uri)?.use { Base64.encodeToString(it.readBytes(), Base64.NO_WRAP) }
} catch (e: Exception) {
    android.util.Log.e("ImageUris", "No se pudo leer $uri", e)
    null
}
