/*
 * Gets the real driving time and distance between two coordinates from the Google Directions web
 * service, and maps a remaining ETA to a progress fraction. getDrivingRoute reads the Maps key
 * from the app manifest metadata and checks connectivity first. It then sends a GET on the IO
 * dispatcher and hands the body to parseDirectionsResponse, which reads only the first leg of the
 * first route. Every failure along that path ends as null instead of an exception, so callers need
 * only a null check. progressFromEtaSeconds is independent and does no network work.
 */
package com.example.mgapp.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Obtiene tiempo y distancia reales de conducción usando Google Directions API.
 * Usa la misma clave de Maps Android (com.google.android.geo.API_KEY).
 */
object DirectionsApiHelper {

    /**
     * Both numbers and both texts come from the first leg's duration and distance objects, where
     * value is in seconds or metres and text is the service's display string.
     */
    data class RouteResult(
        val durationSeconds: Int,
        val distanceMeters: Int,
        val durationText: String,
        val distanceText: String
    )

    /**
     * Returns an empty string when the metadata bundle or the key entry is missing, or when the
     * package lookup throws; getDrivingRoute treats any blank result as no key.
     */
    private fun getMapsApiKey(context: Context): String {
        return try {
            val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            ai.metaData?.getString("com.google.android.geo.API_KEY").orEmpty()
        } catch (_: Exception) {
            ""
        }
    }

    /**
     * Consulta la API de rutas de Google (driving).
     * Devuelve duración y distancia reales, o null si hay error, no hay red o no hay API key.
     */
    suspend fun getDrivingRoute(
        context: Context,
        originLat: Double,
        originLng: Double,
        destLat: Double,
        destLng: Double
    ): RouteResult? = withContext(Dispatchers.IO) {
        val apiKey = getMapsApiKey(context)
        if (apiKey.isBlank()) return@withContext null
        // Runs after the key check, so an app with no key never queries connectivity.
        if (!ConnectivityHelper.isOnline(context)) return@withContext null
        try {
            val origin = "$originLat,$originLng"
            val dest = "$destLat,$destLng"
            // URLEncoder turns each comma between latitude and longitude into %2C; the key is
            // appended without encoding.
            val urlStr = "https://maps.googleapis.com/maps/api/directions/json?" +
                "origin=${java.net.URLEncoder.encode(origin, "UTF-8")}" +
                "&destination=${java.net.URLEncoder.encode(dest, "UTF-8")}" +
                "&mode=driving&key=$apiKey"
            val url = URL(urlStr)
            val conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                // A connect or read taking over 10 seconds throws, and the outer catch turns that
                // into null.
                connectTimeout = 10_000
                readTimeout = 10_000
            }
            // Any status other than 200 gives null without reading the body. The connection is
            // released on every way out.
            try {
                if (conn.responseCode != HttpURLConnection.HTTP_OK) return@withContext null
                // The whole body is read into memory at once, and use closes the reader even if
                // reading fails.
                val json = conn.inputStream.bufferedReader().use { it.readText() }
                parseDirectionsResponse(json)
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            Log.e("DirectionsApi", "Error fetching route", e)
            null
        }
    }

    /**
     * Any status other than "OK", a missing or empty routes or legs array, or a missing duration
     * or distance object gives null; malformed JSON throws and is logged.
     */
    private fun parseDirectionsResponse(json: String): RouteResult? {
        return try {
            val root = JSONObject(json)
            val status = root.optString("status")
            if (status != "OK") return null
            val routes = root.optJSONArray("routes") ?: return null
            if (routes.length() == 0) return null
            val route = routes.getJSONObject(0)
            val legs = route.optJSONArray("legs") ?: return null
            if (legs.length() == 0) return null
            val leg = legs.getJSONObject(0)
            val duration = leg.optJSONObject("duration") ?: return null
            val distance = leg.optJSONObject("distance") ?: return null
            // A leg without a value or text field still yields a result, with 0 or an empty string
            // in that field.
            RouteResult(
                durationSeconds = duration.optInt("value", 0),
                distanceMeters = distance.optInt("value", 0),
                durationText = duration.optString("text", ""),
                distanceText = distance.optString("text", "")
            )
        } catch (e: Exception) {
            Log.e("DirectionsApi", "Error parsing response", e)
            null
        }
    }

    /** Progreso 0..1 a partir de ETA en segundos (60 min o más = 0). */
    fun progressFromEtaSeconds(etaSeconds: Int): Float {
        // A zero or negative ETA counts as arrived; for example 1800 s is 30 min, giving 1 - 30/60
        // = 0.5, and 3600 s or more clamps to 0.
        if (etaSeconds <= 0) return 1f
        val etaMin = etaSeconds / 60f
        val maxEtaMin = 60f
        return (1f - etaMin / maxEtaMin).coerceIn(0f, 1f)
    }
}
