package com.example.mgapp.config

/**
 * API REST de la empresa: URL base y clave.
 * Se leen de las propiedades del sistema "mgapp.api.url" y "mgapp.api.key".
 */
object ApiConfig {
    var baseUrl: String = System.getProperty("mgapp.api.url").orEmpty()
    var apiKey: String = System.getProperty("mgapp.api.key").orEmpty()

    fun isConfigured(): Boolean = baseUrl.isNotBlank() && apiKey.isNotBlank()
}
