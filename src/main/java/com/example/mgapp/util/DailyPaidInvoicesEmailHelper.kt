/*
 * Sends one email listing the day's paid invoices, with a generated PDF attached for each, using
 * SMTP settings and a recipient read from CompanyConfigPrefs. It builds the PDFs first, keeping
 * only invoices whose file was created, then composes an HTML summary plus attachments and sends
 * it. Each failure is logged rather than thrown, so the caller always just gets Unit back. The
 * generated PDF files are deleted in the finally block whether sending succeeds or fails.
 */
package com.example.mgapp.util

import android.content.Context
import android.util.Log

import com.example.mgapp.MGApp
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.data.db.InvoiceEntity

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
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
 * Envía por email un informe con las facturas pagadas del día
 * (PDF adjunto por factura pagada).
 *
 * Configuración:
 * - SMTP se lee de CompanyConfigPrefs.
 * - El email de destino se configura en CompanyConfigPrefs.dailyReportEmail.
 */
object DailyPaidInvoicesEmailHelper {

    private const val TAG = "DailyPaidInvoices"

    /**
     * Envía el informe del día con TODAS las facturas recibidas.
     * Si la lista está vacía, no envía nada.
     */
    suspend fun sendDailyReport(
        context: Context,
        invoices: List<InvoiceEntity>
    ): Unit = withContext(Dispatchers.IO) {
        // Settings are read fresh on each call. The guards run in order: a blank SMTP password,
        // then an empty invoice list, then a missing recipient each stop the send before any PDF
        // is created.
        val cfg = CompanyConfigPrefs(context)

        // Sin SMTP configurado, no hay envíos
        if (cfg.smtpPassword.isBlank()) {
            Log.w(TAG, "SMTP no configurada. No se envía informe diario.")
            return@withContext
        }
        if (invoices.isEmpty()) {
            Log.i(TAG, "Sin facturas pagadas hoy. No se envía correo.")
            return@withContext
        }

        val toEmail = cfg.dailyReportEmail.takeIf { it.isNotBlank() }
        if (toEmail.isNullOrBlank()) {
            Log.w(TAG, "Email informe diario no configurado.")
            return@withContext
        }

        val today = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())
        // If the application context is not MGApp, db is null. PDFs are then still generated, but
        // without service address or signatures.
        val app = context.applicationContext as? MGApp
        val db = app?.database

        // Declared outside the try so the finally block can delete every generated PDF, even after
        // an exception.
        val entries = mutableListOf<Pair<InvoiceEntity, File>>()

        try {
            // Generar PDFs de todas las facturas pagadas
            invoices.mapNotNullTo(entries) { inv ->
                val req = db?.desatascosRequestDao()?.getById(inv.requestId)
                val addr = req?.address
                val clientSig = req?.clientSignatureUri?.takeIf { it.isNotBlank() }
                val techSig = req?.technicianSignatureUri?.takeIf { it.isNotBlank() }
                val file = PdfGenerator.generateInvoicePdf(
                    context,
                    inv,
                    serviceAddress = addr,
                    clientSignatureUri = clientSig,
                    technicianSignatureUri = techSig
                )
                // Invoices whose PDF is null or missing are dropped without logging. For example,
                // 3 invoices with one failed PDF give 2 entries, and the body and subject both
                // report 2.
                if (file != null && file.exists()) inv to file else null
            }

            // Returning here still runs the finally block, which has nothing to delete.
            if (entries.isEmpty()) {
                Log.e(TAG, "No se pudieron generar los PDF de las facturas.")
                return@withContext
            }

            // Because STARTTLS is required, the send fails instead of continuing unencrypted when
            // the server does not offer it.
            val props = Properties().apply {
                put("mail.smtp.host", cfg.smtpHost)
                put("mail.smtp.port", cfg.smtpPort.toString())
                put("mail.smtp.auth", "true")
                put("mail.smtp.starttls.enable", "true")
                put("mail.smtp.starttls.required", "true")
            }

            // The Authenticator supplies the sender address and password as login credentials when
            // the transport authenticates.
            val session = Session.getInstance(props, object : Authenticator() {
                override fun getPasswordAuthentication(): PasswordAuthentication {
                    return PasswordAuthentication(cfg.smtpFromEmail, cfg.smtpPassword)
                }
            })

            val multipart = MimeMultipart()

            // Cuerpo HTML con listado
            val html = buildString {
                append("<html><body style=\"font-family: Arial, sans-serif; line-height: 1.6; color: #333;\">")
                append("<p>Informe diario de facturas pagadas — <strong>$today</strong>.</p>")
                append("<p>Total: <strong>${entries.size}</strong> factura(s) pagada(s).</p>")
                append("<ul>")
                // The amount uses two decimals in the device locale, so 125.5 shows as "125.50" or
                // "125,50".
                entries.forEach { (inv, _) ->
                    append("<li><strong>${inv.invoiceNumber}</strong> — ${inv.clientName} — ${String.format(Locale.getDefault(), "%.2f", inv.amount)} €</li>")
                }
                append("</ul>")
                append("<p style=\"margin-top: 24px; font-size: 12px; color: #999;\">")
                append("${cfg.companyName}<br/>Tel: ${cfg.phone} | Email: ${cfg.email}")
                append("</p></body></html>")
            }

            // The HTML part is added first, so it comes before the PDF attachments in the
            // multipart message.
            multipart.addBodyPart(MimeBodyPart().apply {
                setContent(html, "text/html; charset=utf-8")
            })

            // PDFs adjuntos
            entries.forEach { (inv, file) ->
                multipart.addBodyPart(MimeBodyPart().apply {
                    dataHandler = DataHandler(FileDataSource(file))
                    // The attachment name comes from the invoice number, so two entries with the
                    // same number get the same file name.
                    fileName = "Factura_${inv.invoiceNumber}.pdf"
                })
            }

            val msg = MimeMessage(session).apply {
                setFrom(InternetAddress(cfg.smtpFromEmail, cfg.companyName))
                setRecipient(Message.RecipientType.TO, InternetAddress(toEmail))
                subject = "Facturas pagadas $today - ${cfg.companyName} (${entries.size})"
                setContent(multipart)
            }

            // A connection, authentication or send error is caught below, logged with the
            // recipient, and not rethrown.
            Transport.send(msg)
            Log.i(TAG, "Informe diario enviado a $toEmail: ${entries.size} factura(s).")
        } catch (e: Exception) {
            Log.e(TAG, "Error al enviar informe diario a $toEmail", e)
        } finally {
            // The result of delete is ignored, so a file that cannot be removed is left without
            // notice.
            entries.forEach { it.second.delete() }
        }
    }
}
