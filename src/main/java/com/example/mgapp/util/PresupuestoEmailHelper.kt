/*
 * Emails a budget (presupuesto) to its client as a PDF attachment over authenticated SMTP, then
 * records the result in a local email log. The single suspend function runs on the IO dispatcher.
 * It pulls the app config and reads the SMTP and company settings. It then generates the PDF,
 * builds a two-part MIME message, sends it, and inserts a "sent" or "failed" log row. A blank
 * password or client email ends the call with only a logcat warning. The temporary PDF is deleted
 * after a send or after a caught failure.
 */
package com.example.mgapp.util

import android.content.Context
import android.util.Log
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.data.db.PresupuestoEntity
import com.example.mgapp.data.sync.SyncManager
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
 * Stateless singleton; TAG is its only field and labels every logcat line it writes.
 */
object PresupuestoEmailHelper {
    private const val TAG = "PresupuestoEmail"

    /**
     * Exceptions raised inside the try block are caught and logged rather than thrown, so callers
     * learn of a failed send only through logcat or the email log.
     */
    suspend fun sendPresupuestoToClient(context: Context, presupuesto: PresupuestoEntity) {
        withContext(Dispatchers.IO) {
            // Runs before CompanyConfigPrefs is read, so the values used below are read after this
            // pull. It sits outside the try, so an exception from it reaches the caller.
            SyncManager.pullAppConfig(context)
            val config = CompanyConfigPrefs(context)
            val password = config.smtpPassword
            // A blank password is the only check that SMTP is configured; host, port and sender
            // are not checked here.
            if (password.isBlank()) {
                Log.w(TAG, "SMTP no configurada. El presupuesto no se enviará por correo.")
                return@withContext
            }

            val toEmail = presupuesto.clientEmail
            // Checked before PDF generation, so no file is created for a client without an
            // address.
            if (toEmail.isBlank()) {
                Log.w(TAG, "Cliente sin email. No se envía presupuesto.")
                return@withContext
            }

            // Declared outside the try so the catch block can delete a file created before the
            // failure.
            var pdfFile: java.io.File? = null
            try {
                pdfFile = com.example.mgapp.util.PdfGenerator.generatePresupuestoPdf(context, presupuesto)
                // A null or missing file returns early without writing any email-log row.
                if (pdfFile == null || !pdfFile.exists()) {
                    Log.e(TAG, "No se pudo generar el PDF del presupuesto.")
                    return@withContext
                }

                val props = Properties()
                props["mail.smtp.host"] = config.smtpHost
                props["mail.smtp.port"] = config.smtpPort.toString()
                // With starttls.required, the connection fails rather than continuing unencrypted
                // when the server does not offer STARTTLS.
                props["mail.smtp.auth"] = "true"
                props["mail.smtp.starttls.enable"] = "true"
                props["mail.smtp.starttls.required"] = "true"

                // The authenticator supplies the sender address as the SMTP username, together
                // with the stored password.
                val session = Session.getInstance(props, object : Authenticator() {
                    override fun getPasswordAuthentication(): PasswordAuthentication {
                        return PasswordAuthentication(config.smtpFromEmail, config.smtpPassword)
                    }
                })

                // Parts are added in order: the HTML body first, then the PDF attachment.
                val multipart = MimeMultipart()

                // Formatear el cuerpo del mensaje
                val body = """
                <html><body style="font-family: Arial, sans-serif; line-height: 1.6; color: #333;">
                <p>Hola ${presupuesto.clientName},</p>
                <p>Adjuntamos tu presupuesto <strong>PRE-${presupuesto.id}</strong>.</p>
                <p>Base: <strong>${String.format(java.util.Locale.getDefault(), "%.2f", presupuesto.amountBase)} €</strong> · 
                IGIC 7%: <strong>${String.format(java.util.Locale.getDefault(), "%.2f", presupuesto.igicAmount)} €</strong> · 
                Total: <strong>${String.format(java.util.Locale.getDefault(), "%.2f", presupuesto.amount)} €</strong>.</p>
                <p>Gracias por confiar en ${config.companyName}.</p>
                <p style="margin-top: 24px; font-size: 12px; color: #999;">
                    ${config.companyName}<br/>Tel: ${config.phone} | Email: ${config.email}
                </p>
                </body></html>
            """.trimIndent()

                // Amounts in the body use the device default locale, so 1234.5 shows as "1234.50"
                // in an English locale and "1234,50" in a Spanish one. The "IGIC 7%" label is
                // fixed text, not derived from igicAmount.
                val htmlPart = MimeBodyPart()
                htmlPart.setContent(body, "text/html; charset=utf-8")
                multipart.addBodyPart(htmlPart)

                val attachmentPart = MimeBodyPart()
                val source = FileDataSource(pdfFile)
                attachmentPart.dataHandler = DataHandler(source)
                // The attachment name follows the id, e.g. id 42 gives Presupuesto_42.pdf,
                // matching PRE-42 in the subject and body.
                attachmentPart.fileName = "Presupuesto_${presupuesto.id}.pdf"
                multipart.addBodyPart(attachmentPart)

                val message = MimeMessage(session).apply {
                    // The company name becomes the display name of the From address.
                    setFrom(InternetAddress(config.smtpFromEmail, config.companyName))
                    setRecipient(Message.RecipientType.TO, InternetAddress(toEmail))
                    setSubject("Tu presupuesto PRE-${presupuesto.id} - ${config.companyName}")
                    setContent(multipart)
                }

                // Blocks until the server accepts or rejects the message. Any exception jumps to
                // the outer catch, skipping the success log and the deletion below.
                Transport.send(message)
                Log.i(TAG, "Presupuesto enviado por correo a $toEmail")

                // Has its own try, so a database error after a successful send cannot reach the
                // outer catch and record a failure for a message that was sent.
                try {
                    // If the application object is not MGApp, no log row is written and nothing is
                    // reported.
                    val db = (context.applicationContext as? com.example.mgapp.MGApp)?.database
                    if (db != null) {
                        // Chooses the sender label by priority: admin session first, then the
                        // current technician's nombre, then the budget's creator name, otherwise
                        // "Sistema".
                        val sentBy = when {
                            com.example.mgapp.config.Session.isAdmin -> "Administrador"
                            com.example.mgapp.config.Session.currentTechnician != null -> "Técnico: ${com.example.mgapp.config.Session.currentTechnician?.nombre}"
                            presupuesto.createdByUserName.isNotBlank() -> presupuesto.createdByUserName
                            else -> "Sistema"
                        }
                        db.emailLogDao().insert(
                            com.example.mgapp.data.db.EmailLogEntity(
                                type = "presupuesto",
                                recipientEmail = toEmail,
                                recipientName = presupuesto.clientName,
                                subject = "Tu presupuesto PRE-${presupuesto.id} - ${config.companyName}",
                                documentId = presupuesto.id,
                                documentNumber = "PRE-${presupuesto.id}",
                                amount = presupuesto.amount,
                                sentBy = sentBy,
                                sentAt = System.currentTimeMillis(),
                                status = "sent"
                            )
                        )
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error al registrar correo en log", e)
                }

                // Runs only after logging; the boolean returned by delete is ignored.
                pdfFile.delete()
            } catch (e: Exception) {
                // Reached for any exception from PDF generation onward, including SMTP and
                // message-building failures.
                Log.e(TAG, "Error al enviar presupuesto por correo a ${presupuesto.clientEmail}", e)
                try {
                    val db = (context.applicationContext as? com.example.mgapp.MGApp)?.database
                    if (db != null) {
                        val sentBy = when {
                            com.example.mgapp.config.Session.isAdmin -> "Administrador"
                            com.example.mgapp.config.Session.currentTechnician != null -> "Técnico: ${com.example.mgapp.config.Session.currentTechnician?.nombre}"
                            presupuesto.createdByUserName.isNotBlank() -> presupuesto.createdByUserName
                            else -> "Sistema"
                        }
                        // Mirrors the success row, but with status "failed" and the exception
                        // message, or "Error desconocido" when the message is null.
                        db.emailLogDao().insert(
                            com.example.mgapp.data.db.EmailLogEntity(
                                type = "presupuesto",
                                recipientEmail = toEmail,
                                recipientName = presupuesto.clientName,
                                subject = "Tu presupuesto PRE-${presupuesto.id} - ${config.companyName}",
                                documentId = presupuesto.id,
                                documentNumber = "PRE-${presupuesto.id}",
                                amount = presupuesto.amount,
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
                // Uses ?. because pdfFile is still null when PdfGenerator itself threw.
                pdfFile?.delete()
            }
        }
    }
}
