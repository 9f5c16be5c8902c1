package com.example.mgapp.util

import android.util.Base64

import java.util.UUID

/**
 * Códigos de activación para técnicos. El código contiene nombre, email y contraseña
 * del técnico; al pegarlo en su dispositivo la cuenta puede crearse localmente.
 * Las contraseñas no aparecen en texto plano en el código; se codifican.
 *
 * Formato: MG-TEC-[Base64(nombre|||email|||contraseña|||uuid)]
 */
object TechnicianActivationHelper {

    private const val PREFIX = "MG-TEC-"
    private const val SEP = "|||"

    /**
     * Genera un código de activación para un técnico.
     * @param nombre Nombre del técnico.
     * @param email Email del técnico.
     * @param contraseña Contraseña en texto plano (se codifica en el código).
     */
    fun generateCode(nombre: String, email: String, contraseña: String): String {
        val uuid = UUID.randomUUID().toString()
        val payload = "$nombre$SEP$email$SEP$contraseña$SEP$uuid"
        val bytes = payload.toByteArray(Charsets.UTF_8)
        val encoded = Base64.encodeToString(bytes, Base64.NO_WRAP)
        return "$PREFIX$encoded"
    }

    /**
     * Decodifica un código de activación.
     * @return TechnicianData(nombre, email, contraseña) o null si el código es inválido.
     */
    fun decodeCode(code: String): TechnicianData? {
        val trimmed = code.trim()
        if (!trimmed.startsWith(PREFIX)) return null
        val base64 = trimmed.removePrefix(PREFIX)
        return try {
            val decoded = Base64.decode(base64, Base64.DEFAULT)
            val text = String(decoded, Charsets.UTF_8)
            val parts = text.split(SEP)
            if (parts.size < 3) return null
            TechnicianData(
                nombre = parts[0].trim(),
                email = parts[1].trim(),
                contraseña = parts[2]
            )
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Comprueba si el texto parece un código de técnico válido.
     */
    fun isValidFormat(code: String): Boolean =
        decodeCode(code) != null

    data class TechnicianData(
        val nombre: String,
        val email: String,
        val contraseña: String
    )
}
