package com.example.mgapp.data.sync

import android.content.Context
import android.net.Uri
import android.util.Log
import com.example.mgapp.util.uriToBase64
import java.io.File
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Gestor de fotos usando la API.
 * Sube/descarga fotos por HTTP con upload_photo y path=photo (id o url).
 * Caché en filesDir: "photo_cache_api".
 */
object ApiPhotoManager {

    private const val TAG = "ApiPhotoManager"
    private const val CACHE_DIR_NAME = "photo_cache_api"

    /** Indica si la API de fotos está configurada. */
    fun isAvailable(): Boolean = com.example.mgapp.config.ApiConfig.isConfigured()

    /**
     * Sube una foto a la API (POST upload_photo). Devuelve la URL o null si falla.
     */
    suspend fun uploadPhoto(
        context: android.content.Context,
        uri: Uri,
        requestSyncId: String,
        photoType: String
    ): String? = withContext(Dispatchers.IO) {
        try {
            val base64 = uriToBase64(context, uri) ?: return@withContext null
            val body = JSONObject()
                .put("photo", base64)
                .put("requestSyncId", requestSyncId)
                .put("photoType", photoType)
            // A non-object response throws here and, like any other exception, ends up returning
            // null.
            val response = MgAppApiClient.post("upload_photo", body) as JSONObject
            val url = response.optString("url", "").trim()
            if (url.isBlank()) {
                Log.e(TAG, "API no devolvió url en upload_photo")
                return@withContext null
            }
            Log.d(TAG, "Foto subida a API: $url")
            url
        } catch (e: Exception) {
            Log.e(TAG, "Error subiendo foto a API", e)
            null
        }
    }

    /**
     * Sube varias fotos y devuelve URLs separadas por coma.
     */
    suspend fun uploadPhotos(
        context: android.content.Context,
        uris: List<Uri>,
        requestSyncId: String,
        photoType: String
    ): String = withContext(Dispatchers.IO) {
        // Failed uploads are dropped, so the result may hold fewer URLs than the input. An empty
        // list yields "".
        val urls = uris.mapNotNull { uri ->
            uploadPhoto(context, uri, requestSyncId, photoType)
        }
        urls.joinToString(",")
    }

    /**
     * Descarga fotos desde URLs o IDs almacenados (coma-separados) a caché local.
     * Si es URL la usa directa; si es solo ID arma la URL de la API con path=photo.
     */
    suspend fun downloadPhotos(
        context: android.content.Context,
        photoIdsOrUrls: String
    ): List<Uri> = withContext(Dispatchers.IO) {
        if (photoIdsOrUrls.isBlank()) return@withContext emptyList()

        val cacheDir = File(context.filesDir, CACHE_DIR_NAME).apply { mkdirs() }
        val items = photoIdsOrUrls.split(",").map { it.trim() }.filter { it.isNotBlank() }
        val uris = mutableListOf<Uri>()

        items.forEach { item ->
            val url = when {
                item.startsWith("http://", true) || item.startsWith("https://", true) ->
                    item.trim()
                item.isBlank() -> return@forEach
                else -> {
                    val base = "https://api.photos.example".trimEnd('/')
                    // The id is URL-encoded, so "a b" becomes "a+b".
                    val encodedId = URLEncoder.encode(item, StandardCharsets.UTF_8.name())
                    "$base/?path=photo&id=$encodedId"
                }
            }
            // The name is the URL's hashCode with '-' replaced by 'n', so a hash of -123 gives
            // "n123.jpg". Two URLs with equal hashes share one cache file.
            val cacheFile = File(cacheDir, "${url.hashCode().toString().replace('-', 'n')}.jpg")
            // A cached file is reused as-is. It is never re-downloaded or checked for staleness.
            if (cacheFile.exists()) {
                uris.add(Uri.fromFile(cacheFile))
                return@forEach
            }
            try {
                val bytes = MgAppApiClient.getBytesFromUrl(url)
                // On a null or empty body nothing is written and the item is skipped. The result
                // can then be shorter than the input and no longer line up with it by position.
                if (bytes != null && bytes.isNotEmpty()) {
                    cacheFile.outputStream().use { out -> out.write(bytes) }
                    uris.add(Uri.fromFile(cacheFile))
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error descargando foto: $url", e)
                // A file cut short by a failed write would be reused as the cached photo.
                cacheFile.delete()
            }
        }
        uris
    }

    /**
     * Limpia la caché de fotos de la API.
     */
    fun clearCache(context: android.content.Context) {
        try {
            val dir = File(context.filesDir, CACHE_DIR_NAME)
            if (dir.exists()) {
                // Only the files are deleted; the directory itself is kept.
                dir.listFiles()?.forEach { it.delete() }
            }
            Log.d(TAG, "Caché de fotos API limpiado")
        } catch (e: Exception) {
            Log.e(TAG, "Error limpiando caché", e)
        }
    }
}
