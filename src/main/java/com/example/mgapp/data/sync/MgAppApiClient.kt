/*
 * Calls the company REST API over HttpURLConnection and turns reply bodies into org.json values.
 * Every JSON call goes through request, which joins ApiConfig.baseUrl with the path, opens a
 * connection with timeouts and the key header, writes an optional UTF-8 body, checks the status
 * and reads the reply as text for parse. ApiConfig is read on each call, so changes to it apply
 * from the next request.
 */
package com.example.mgapp.data.sync

import com.example.mgapp.config.ApiConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Cliente HTTP de la API REST (JSON). Las rutas son relativas a ApiConfig.baseUrl.
 * Una respuesta fuera de 2xx lanza IOException con el código HTTP y el texto del servidor.
 */
object MgAppApiClient {

    private const val TIMEOUT_MS = 15_000

    /** GET de una lista o un objeto (JSONArray o JSONObject). */
    fun get(path: String): Any = parse(request("GET", path, null)) ?: JSONArray()

    /**
     * Null when the reply is blank or its first value is not an object, such as an array.
     */
    fun getObject(path: String): JSONObject? = parse(request("GET", path, null)) as? JSONObject

    fun post(path: String, body: JSONObject): Any? = parse(request("POST", path, body))

    fun put(path: String, body: JSONObject): Any? = parse(request("PUT", path, body))

    /**
     * A blank or non-object reply gives an empty JSONObject, so callers need no null check.
     */
    fun delete(path: String): JSONObject = parse(request("DELETE", path, null)) as? JSONObject ?: JSONObject()

    /** Descarga los bytes de una URL absoluta (fotos). */
    fun getBytesFromUrl(url: String): ByteArray? {
        val conn = open("GET", url)
        try {
            val code = conn.responseCode
            if (code !in 200..299) throw IOException("HTTP $code: ${readError(conn)}")
            return conn.inputStream.use { it.readBytes() }
        } finally {
            conn.disconnect()
        }
    }

    private fun request(method: String, path: String, body: JSONObject?): String {
        // Trimming both sides yields exactly one slash: a base ending in "/api/" and the path
        // "/requests" join as ".../api/requests".
        val conn = open(method, ApiConfig.baseUrl.trimEnd('/') + "/" + path.trimStart('/'))
        try {
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val code = conn.responseCode
            if (code !in 200..299) throw IOException("HTTP $code: ${readError(conn)}")
            return conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            conn.disconnect()
        }
    }

    private fun open(method: String, url: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
            setRequestProperty("Accept", "application/json")
            setRequestProperty("X-Api-Key", ApiConfig.apiKey)
        }

    /**
     * errorStream may be null when the server sent no error body, which gives an empty message.
     */
    private fun readError(conn: HttpURLConnection): String =
        conn.errorStream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()

    private fun parse(text: String): Any? =
        if (text.isBlank()) null else JSONTokener(text).nextValue()
}
