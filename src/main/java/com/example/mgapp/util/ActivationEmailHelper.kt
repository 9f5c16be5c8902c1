package com.example.mgapp.util

import android.content.Context
import android.util.Log

import com.example.mgapp.MGApp
import com.example.mgapp.config.CompanyConfigPrefs

import java.util.Properties

import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Envía el correo de activación de una cuenta de cliente recién creada.
 */
object ActivationEmailHelper {

    private const val TAG = "ActivationEmail"

    /** Envía el correo de activación a [email]; false si SMTP no está configurado o falla el envío. */
    suspend fun sendActivationEmail(context: Context, email: String): Boolean = withContext(Dispatchers.IO) {
        val cfg = CompanyConfigPrefs(context)
        val user = (context.applicationContext as? MGApp)?.database?.userDao()?.getByEmailIgnoreCase(email.trim())
        val nombre = user?.nombre?.ifBlank { null } ?: email
        sendHtmlEmail(
            cfg, TAG, email.trim(),
            "Activa tu cuenta - ${cfg.companyName}",
            """
                <html><body style="font-family: Arial, sans-serif; color: #333;">
                    <h2 style="color: #0D7377;">Bienvenido/a a ${cfg.companyName}</h2>
                    <p>Hola $nombre,</p>
                    <p>Tu cuenta ha sido creada y ya está activa. Inicia sesión en la app con tu email ($email) y tu contraseña.</p>
                    <p style="font-size: 12px; color: #999;">${cfg.companyName}<br>Tel: ${cfg.phone} | Email: ${cfg.email}</p>
                </body></html>
            """.trimIndent()
        )
    }
}

/**
 * Envía un correo HTML de una sola parte con la configuración SMTP de la empresa (STARTTLS y AUTH).
 * Devuelve false si SMTP no está configurado o el envío falla.
 */
internal fun sendHtmlEmail(cfg: CompanyConfigPrefs, tag: String, toEmail: String, subject: String, html: String): Boolean {
    if (cfg.smtpPassword.isBlank()) {
        Log.w(tag, "SMTP no configurada. Configura el correo en Admin > Configuración.")
        return false
    }
    return try {
        val props = Properties().apply {
            put("mail.smtp.host", cfg.smtpHost)
            put("mail.smtp.port", cfg.smtpPort.toString())
            put("mail.smtp.auth", "true")
            put("mail.smtp.starttls.enable", "true")
            put("mail.smtp.starttls.required", "true")
        }
        val session = Session.getInstance(props, object : Authenticator() {
            override fun getPasswordAuthentication() = PasswordAuthentication(cfg.smtpFromEmail, cfg.smtpPassword)
        })
        val message = MimeMessage(session).apply {
            setFrom(InternetAddress(cfg.smtpFromEmail, cfg.companyName))
            setRecipient(Message.RecipientType.TO, InternetAddress(toEmail))
            this.subject = subject
            setContent(html, "text/html; charset=utf-8")
        }
        Transport.send(message)
        Log.i(tag, "Correo enviado a $toEmail")
        true
    } catch (e: Exception) {
        Log.e(tag, "Error al enviar correo a $toEmail", e)
        false
    }
}
