package com.example.mgapp.util

import com.example.mgapp.config.CompanyConfigPrefs
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper para conectar con base de datos o API externa.
 */
object ExternalDbHelper {

    /**
     * Error holds a user-facing message built from the failing step or the exception text.
     */
    sealed class ConnectionResult {
        data object Success : ConnectionResult()
        data class Error(val message: String) : ConnectionResult()
    }

    /**
     * Prueba la conexión con el servidor externo según la configuración.
     * Para API: comprueba que la URL sea accesible.
     * Para otros tipos: intenta conexión TCP al host:puerto.
     */
    suspend fun testConnection(config: CompanyConfigPrefs): ConnectionResult = withContext(Dispatchers.IO) {
        // Checks run in order: disabled, then empty host, then type dispatch; the first failure is
        // returned.
        if (!config.externalDbEnabled) {
            return@withContext ConnectionResult.Error("Conexión externa deshabilitada")
        }
        val host = config.externalDbHost.trim()
        if (host.isEmpty()) {
            return@withContext ConnectionResult.Error("Indica el host o URL del servidor")
        }
        // Every type other than TYPE_API, including unknown values, goes to the TCP test with the
        // configured port.
        when (config.externalDbType) {
            CompanyConfigPrefs.TYPE_API -> testApiConnection(host)
            else -> testTcpConnection(host, config.externalDbPort)
        }
    }

    /**
     * Connects with a 5-second timeout and closes the socket at once without sending data. A port
     * outside 0..65535 makes InetSocketAddress throw, and that error is caught as an Error result.
     */
    private fun testTcpConnection(host: String, port: Int): ConnectionResult {
        return try {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(host, port), 5000)
            }
            ConnectionResult.Success
        } catch (e: Exception) {
            ConnectionResult.Error("No se pudo conectar a $host:$port - ${e.message ?: "timeout o rechazo"}")
        }
    }

    private fun testApiConnection(baseUrl: String): ConnectionResult {
        return try {
            val trimmed = baseUrl.trim()
            val url = if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) trimmed else "https://$trimmed"
            val u = URL(url)
            // The safe cast makes a non-HTTP connection return an error rather than throw.
            val conn = (u.openConnection() as? HttpURLConnection)?.apply {
                connectTimeout = 5000
                readTimeout = 5000
                requestMethod = "GET"
            } ?: return ConnectionResult.Error("URL no válida o protocolo no soportado")
            conn.connect()
            // Reading responseCode waits for the response headers, so the 5-second read timeout
            // applies here.
            val code = conn.responseCode
            conn.disconnect()
            // Codes 200 to 399 count as reachable, so redirects pass; for example 404 gives
            // "Servidor respondió con código 404".
            when (code) {
                in 200..399 -> ConnectionResult.Success
                else -> ConnectionResult.Error("Servidor respondió con código $code")
            }
        } catch (e: Exception) {
            ConnectionResult.Error("Error al conectar: ${e.message ?: "desconocido"}")
        }
    }

    /**
     * Indica si hay una conexión externa configurada y lista para usar.
     */
    fun isConfigured(config: CompanyConfigPrefs): Boolean =
        config.externalDbEnabled && config.externalDbHost.trim().isNotEmpty()

    /**
     * Obtiene la URL base para llamadas a API externa.
     * Solo válido cuando externalDbType es "api".
     */
    fun getApiBaseUrl(config: CompanyConfigPrefs): String? {
        if (!config.externalDbEnabled || config.externalDbType != CompanyConfigPrefs.TYPE_API) return null
        val host = config.externalDbHost.trim()
        if (host.isEmpty()) return null
        return if (host.startsWith("http://") || host.startsWith("https://")) host else "https://$host"
    }
}
