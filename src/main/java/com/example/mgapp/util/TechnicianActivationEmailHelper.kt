/*
 * Sends a technician's activation code as an HTML email over SMTP, using the server, sender
 * credentials and company details stored in CompanyConfigPrefs. The single suspend function moves
 * to the IO dispatcher and returns false when no SMTP password is set. Otherwise it builds an
 * authenticated session that requires STARTTLS, composes the message and sends it. Any exception
 * is logged and reported as false, so callers only get a Boolean.
 */
package com.example.mgapp.util

import android.content.Context
import android.util.Log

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
 * Envía el código de activación al email del técnico.
 */
object TechnicianActivationEmailHelper {

    private const val TAG = "TechActivationEmail"

    /** Envía por correo el código de activación al técnico. */
    suspend fun sendActivationCode(
        context: Context,
        toEmail: String,
        technicianName: String,
        code: String
    ): Boolean = withContext(Dispatchers.IO) {
        // Settings are read on every call, so changes saved in the admin configuration apply to
        // the next send.
        val cfg = CompanyConfigPrefs(context)
        // Only the password gates sending; the host, port and sender are used as stored.
        if (cfg.smtpPassword.isBlank()) {
            Log.w(TAG, "SMTP no configurada. Configura el correo en Admin > Configuración.")
            return@withContext false
        }

        try {
            val props = Properties().apply {
                put("mail.smtp.host", cfg.smtpHost)
                // The port goes in as text because JavaMail reads these settings through
                // Properties.getProperty, which ignores non-String values.
                put("mail.smtp.port", cfg.smtpPort.toString())
                put("mail.smtp.auth", "true")
                put("mail.smtp.starttls.enable", "true")
                // With STARTTLS required, a server that does not offer it makes the send fail,
                // which ends as false.
                put("mail.smtp.starttls.required", "true")
            }

            val session = Session.getInstance(props, object : Authenticator() {
                override fun getPasswordAuthentication() =
                    PasswordAuthentication(cfg.smtpFromEmail, cfg.smtpPassword)
            })

            val message = MimeMessage(session).apply {
                setFrom(InternetAddress(cfg.smtpFromEmail, cfg.companyName))
                // A malformed recipient or sender address throws here and is caught below, giving
                // false.
                setRecipient(Message.RecipientType.TO, InternetAddress(toEmail))
                subject = "Código de activación - $technicianName - ${cfg.companyName}"
                // The body is sent as HTML with a UTF-8 charset so the accented text survives, and
                // trimIndent removes the template's shared leading indentation.
                setContent(
                    """
                        <html>
                            <body style="font-family: Arial, sans-serif; line-height: 1.6; color: #333;">
                                <div style="max-width: 600px; margin: 0 auto; padding: 20px;">
                                    <h2 style="color: #0D7377;">Código de activación</h2>
                                    <p>Hola $technicianName,</p>
                                    <p>Tu cuenta de técnico en ${cfg.companyName} ha sido creada. Para activarla en tu móvil o tablet:</p>
                                    <ol>
                                        <li>Abre la app en tu dispositivo</li>
                                        <li>Pulsa «Soy técnico: activar cuenta en este dispositivo»</li>
                                        <li>Pega el siguiente código:</li>
                                    </ol>
                                    <p style="background: #f5f5f5; padding: 16px; border-radius: 8px; word-break: break-all; font-family: monospace; font-size: 12px;">
                                        $code
                                    </p>
                                    <p>Una vez activado, podrás iniciar sesión con tu nombre y contraseña.</p>
                                    <hr style="border: none; border-top: 1px solid #eee; margin: 20px 0;">
                                    <p style="font-size: 12px; color: #999;">
                                        ${cfg.companyName}<br>
                                        Tel: ${cfg.phone} | Email: ${cfg.email}
                                    </p>
                                </div>
                            </body>
                        </html>
                    """.trimIndent(),
                    "text/html; charset=utf-8"
                )
            }

            // Transport.send connects, authenticates, sends and closes, and it blocks, which is
            // why the work runs on Dispatchers.IO.
            Transport.send(message)
            Log.i(TAG, "Código de activación enviado a $toEmail")
            true
        } catch (e: Exception) {
            // Every exception, including MessagingException, becomes false instead of reaching the
            // caller.
            Log.e(TAG, "Error al enviar código de activación a $toEmail", e)
            false
        }
    }
}
