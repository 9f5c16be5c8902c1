/*
 * Builds an invoice PDF and emails it to the client over authenticated SMTP, then records the
 * outcome in the email log. The function refreshes the configuration, checks for an SMTP password
 * and a client address, and looks up the service request for the address and signature paths.
 * PdfGenerator then writes the file, and the function assembles a two-part MIME message with an
 * HTML body and the PDF attached. A "sent" or "failed" EmailLogEntity is written depending on
 * whether the send path threw, and the PDF is then deleted. Early returns before the try write no
 * log entry.
 */
package com.example.mgapp.util

import android.content.Context
import android.util.Log
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.data.db.InvoiceEntity
import java.util.Locale
import java.util.Properties
import javax.activation.DataHandler
import javax.activation.FileDataSource
import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Envía por correo electrónico la factura de un servicio al cliente.
 *
 * Usa la configuración SMTP definida en [CompanyConfigPrefs]. Si la SMTP no
 * está configurada o el cliente no tiene email, se cancela el envío.
 */
object InvoiceEmailHelper {

    /**
     * Log tag shared by every message this object writes.
     */
    private const val TAG = "InvoiceEmail"

    /**
     * Genera el PDF de la factura y lo envía por correo electrónico al cliente.
     * Esta función se ejecuta en segundo plano (Dispatchers.IO).
     *
     * @param context  contexto de la aplicación
     * @param invoice  factura ya generada en la base de datos (debe tener [InvoiceEntity.clientEmail] no vacío)
     */
    suspend fun sendInvoiceToClient(context: Context, invoice: InvoiceEntity) {
        // The whole flow, including network and database calls, runs on the IO dispatcher. Each
        // return@withContext ends only this block, so the caller sees the function return
        // normally.
        withContext(Dispatchers.IO) {
            // 0) Refrescar config desde el servidor.
            com.example.mgapp.data.sync.SyncManager.pullAppConfig(context)
            // Created after pullAppConfig returns, so its values are read only once the refresh
            // call has finished. Later reads of host, port, sender and company details all come
            // from this one instance.
            val config = CompanyConfigPrefs(context)

            // 1) Comprobar que la SMTP esté configurada
            if (config.smtpPassword.isBlank()) {
                Log.w(TAG, "SMTP no configurada. La factura no se enviará por correo.")
                // A blank password is the only SMTP setting checked. This exit reaches Logcat only
                // and writes nothing to the email log.
                return@withContext
            }

            // 2) Comprobar que el cliente tenga email
            val toEmail = invoice.clientEmail
            // Whitespace-only addresses count as missing. Like the SMTP check, this returns before
            // any email log entry is written.
            if (toEmail.isBlank()) {
                Log.w(TAG, "Cliente sin email. No se envía factura.")
                return@withContext
            }

            // Declared outside the try so the catch block can delete a file that was already
            // generated when a later step throws.
            var pdfFile: java.io.File? = null
            try {
                // 3) Obtener datos del servicio para el PDF (dirección + firmas digitales)
                val app = context.applicationContext as? com.example.mgapp.MGApp
                // If the application is not MGApp or no request matches, these lookups yield null
                // and the PDF is generated without address or signatures rather than aborting.
                val serviceRequest = app?.database?.desatascosRequestDao()?.getById(invoice.requestId)
                val serviceAddress = serviceRequest?.address
                // takeIf turns a blank stored path into null, so empty strings are treated the
                // same as no signature.
                val clientSignaturePath = serviceRequest?.clientSignatureUri?.takeIf { it.isNotBlank() }
                val techSignaturePath   = serviceRequest?.technicianSignatureUri?.takeIf { it.isNotBlank() }

                // 4) Generar el PDF de la factura en disco (con firmas incrustadas si se capturaron)
                pdfFile = PdfGenerator.generateInvoicePdf(
                    context,
                    invoice,
                    serviceAddress           = serviceAddress,
                    clientSignatureUri       = clientSignaturePath,
                    technicianSignatureUri   = techSignaturePath
                )
                // Without an existing file there is nothing to attach. This return leaves the try
                // without writing a failure entry.
                if (pdfFile == null || !pdfFile.exists()) {
                    Log.e(TAG, "No se pudo generar el PDF de la factura.")
                    return@withContext
                }

                // 5) Configurar Session de SMTP
                val props = Properties().apply {
                    put("mail.smtp.host", config.smtpHost)
                    put("mail.smtp.port", config.smtpPort.toString())
                    put("mail.smtp.auth", "true")
                    put("mail.smtp.starttls.enable", "true")
                    // With STARTTLS required, JavaMail stops if the server does not offer the
                    // upgrade instead of authenticating over an unencrypted connection.
                    put("mail.smtp.starttls.required", "true")
                }

                // The authenticator supplies the sender address as the login user, so
                // smtpFromEmail must also be the account name on the SMTP server.
                val session = Session.getInstance(props, object : Authenticator() {
                    override fun getPasswordAuthentication(): PasswordAuthentication {
                        return PasswordAuthentication(
                            config.smtpFromEmail, // usuario: el correo "from" configurado
                            config.smtpPassword
                        )
                    }
                })

                // 6) Crear el mensaje con cuerpo + adjunto
                val multipart = MimeMultipart()

                // Parte HTML del mensaje
                val bodyPart = MimeBodyPart().apply {
                    // The amount uses the device locale. For example, 1234.5 becomes "1234,50"
                    // under a Spanish locale and "1234.50" under an English one, with no grouping
                    // separator.
                    val html = """
                        <html><body style="font-family: Arial, sans-serif; line-height: 1.6; color: #333;">
                        <p>Hola ${invoice.clientName},</p>
                        <p>Adjuntamos tu factura <strong>${invoice.invoiceNumber}</strong> por un importe de <strong>${"%.2f".format(Locale.getDefault(), invoice.amount)} €</strong>.</p>
                        <p>Gracias por confiar en ${config.companyName}.</p>
                        <p style="margin-top: 24px; font-size: 12px; color: #999;">
                            ${config.companyName}<br/>
                            Tel: ${config.phone} | Email: ${config.email}
                        </p>
                        </body></html>
                    """.trimIndent()
                    // Declaring utf-8 keeps accented names and the euro sign intact in the HTML
                    // body.
                    setContent(html, "text/html; charset=utf-8")
                }
                multipart.addBodyPart(bodyPart)

                // Parte del PDF adjunto
                val attachmentPart = MimeBodyPart().apply {
                    // pdfFile is smart-cast to non-null here because the check above returned on
                    // null.
                    val ds = FileDataSource(pdfFile)
                    dataHandler = DataHandler(ds)
                    // The attachment name shown to the recipient is set here, independent of the
                    // file's name on disk.
                    fileName = "Factura_${invoice.invoiceNumber}.pdf"
                }
                multipart.addBodyPart(attachmentPart)

                // Mensaje completo
                val message = MimeMessage(session).apply {
                    // Passing the company name as the personal part shows it as the sender, while
                    // the address stays smtpFromEmail.
                    setFrom(InternetAddress(config.smtpFromEmail, config.companyName))
                    setRecipient(Message.RecipientType.TO, InternetAddress(toEmail))
                    subject = "Tu factura ${invoice.invoiceNumber} - ${config.companyName}"
                    setContent(multipart)
                }

                // 7) Enviar
                Transport.send(message)
                Log.i(TAG, "Factura enviada por correo a $toEmail")

                // 8) Registrar en el log de correos
                try {
                    // Logging has its own try, so a database error after a successful send goes
                    // only to Logcat. Without it, the outer catch would record the delivered email
                    // as "failed".
                    val db = (context.applicationContext as? com.example.mgapp.MGApp)?.database
                    if (db != null) {
                        // isAdmin is checked first, so an admin session is recorded as
                        // "Administrador" even when a technician is also set. With neither, the
                        // sender is "Sistema".
                        val sentBy = when {
                            com.example.mgapp.config.Session.isAdmin -> "Administrador"
                            com.example.mgapp.config.Session.currentTechnician != null ->
                                "Técnico: ${com.example.mgapp.config.Session.currentTechnician?.nombre}"
                            else -> "Sistema"
                        }
                        // The subject is rebuilt from the same template as the message subject.
                        // Changing one without the other makes the log disagree with what was
                        // sent.
                        db.emailLogDao().insert(
                            com.example.mgapp.data.db.EmailLogEntity(
                                type = "invoice",
                                recipientEmail = toEmail,
                                recipientName = invoice.clientName,
                                subject = "Tu factura ${invoice.invoiceNumber} - ${config.companyName}",
                                documentId = invoice.id,
                                documentNumber = invoice.invoiceNumber,
                                amount = invoice.amount,
                                sentBy = sentBy,
                                sentAt = System.currentTimeMillis(),
                                status = "sent"
                            )
                        )
                    }
                } catch (logEx: Exception) {
                    Log.e(TAG, "Error al registrar correo en log", logEx)
                }

                // 9) Borrar el PDF temporal
                pdfFile.delete()

            } catch (e: Exception) {
                // Any exception from the request lookup, PDF generation, message building or
                // sending lands here. config and toEmail remain usable because they were set
                // before the try.
                Log.e(TAG, "Error al enviar factura por correo a ${invoice.clientEmail}", e)
                try {
                    val db = (context.applicationContext as? com.example.mgapp.MGApp)?.database
                    if (db != null) {
                        val sentBy = when {
                            com.example.mgapp.config.Session.isAdmin -> "Administrador"
                            com.example.mgapp.config.Session.currentTechnician != null ->
                                "Técnico: ${com.example.mgapp.config.Session.currentTechnician?.nombre}"
                            else -> "Sistema"
                        }
                        // This is the same record as the success path except for status "failed"
                        // and the exception message, which defaults to "Error desconocido" when
                        // there is none.
                        db.emailLogDao().insert(
                            com.example.mgapp.data.db.EmailLogEntity(
                                type = "invoice",
                                recipientEmail = toEmail,
                                recipientName = invoice.clientName,
                                subject = "Tu factura ${invoice.invoiceNumber} - ${config.companyName}",
                                documentId = invoice.id,
                                documentNumber = invoice.invoiceNumber,
                                amount = invoice.amount,
                                sentBy = sentBy,
                                sentAt = System.currentTimeMillis(),
                                status = "failed",
                                errorMessage = e.message ?: "Error desconocido"
                            )
                        )
                    }
                } catch (logEx: Exception) {
                    Log.e(TAG, "Error al registrar error de correo en log", logEx)
                }
                // Uses ?. because the exception may have been thrown before the PDF was generated.
                pdfFile?.delete()
            }
        }
    }
}
