/*
 * Builds and emails a monthly billing report for a list of invoices on the IO dispatcher. For each
 * invoice it looks up the related request in the app database, renders a PDF and keeps only the
 * files that were produced. From those invoices it builds an HTML summary table with totals and
 * attaches one PDF per invoice. It sends the message over authenticated SMTP with STARTTLS and
 * returns true only if sending succeeds; the generated PDFs are deleted afterwards in every case.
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
 * Envía un informe mensual por email a la gestoría con todas las facturas del periodo.
 * - HTML resumen con tabla; PDFs adjuntos (un PDF por factura).
 * Requiere configuración SMTP.
 */
object GestoriaMonthlyReportHelper {

    private const val TAG = "GestoriaMonthlyReport"

    /**
     * Envía el informe mensual a la gestoría con la lista de facturas del periodo.
     * Debe llamarse desde una coroutine (usa Dispatchers.IO internamente).
     *
     * @param context Contexto de la app
     * @param invoices Lista de facturas del mes
     * @param toEmail Email de la gestoría
     * @return true si se envió correctamente, false en caso contrario
     */
    suspend fun sendMonthlyReport(
        context: Context,
        invoices: List<InvoiceEntity>,
        toEmail: String
    ): Boolean = withContext(Dispatchers.IO) {
        // The three guards return false before any PDF is created, so the cleanup below has
        // nothing to delete on these paths; an empty invoice list is reported as false, the same
        // as a failure.
        val config = CompanyConfigPrefs(context)
        if (config.smtpPassword.isBlank()) {
            Log.w(TAG, "SMTP no configurada. No se envía informe a gestoría.")
            return@withContext false
        }
        if (toEmail.isBlank()) {
            Log.w(TAG, "Email gestoría no configurado.")
            return@withContext false
        }
        if (invoices.isEmpty()) {
            Log.i(TAG, "Sin facturas en el periodo. No se envía informe.")
            return@withContext false
        }

        // Both labels come from the current clock, not from the invoices, so the report is
        // labelled with the month in which it is sent.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val monthLabel = SimpleDateFormat("MMMM yyyy", Locale("es", "ES")).format(Date())
        val periodLabel = SimpleDateFormat("MM/yyyy", Locale.getDefault()).format(Date())

        // If the application context is not MGApp, database is null, every request lookup yields
        // null, and each PDF is generated without address or signatures.
        val app = context.applicationContext as? MGApp
        val database = app?.database
        // Holds each invoice with its generated file; it feeds the table, the totals and the
        // attachments, and the finally block deletes everything in it.
        val pdfFiles = mutableListOf<Pair<InvoiceEntity, File>>()
        try {
            for (inv in invoices) {
                val request = database?.desatascosRequestDao()?.getById(inv.requestId)
                val address = request?.address
                // Blank signature URIs become null so the generator receives either a usable value
                // or nothing.
                val clientSig = request?.clientSignatureUri?.takeIf { it.isNotBlank() }
                val techSig = request?.technicianSignatureUri?.takeIf { it.isNotBlank() }
                val file = PdfGenerator.generateInvoicePdf(
                    context,
                    inv,
                    serviceAddress = address,
                    clientSignatureUri = clientSig,
                    technicianSignatureUri = techSig
                )
                // An invoice whose PDF is null or missing is skipped without an error, so it drops
                // out of the table, the totals and the attachments alike.
                if (file != null && file.exists()) {
                    pdfFiles.add(inv to file)
                }
            }
            if (pdfFiles.isEmpty()) {
                Log.e(TAG, "No se pudieron generar los PDF.")
                return@withContext false
            }

            // Los totales solo cuentan las facturas cuyo PDF se generó
            val totalBase = pdfFiles.sumOf { it.first.amountBase }
            val totalIgic = pdfFiles.sumOf { it.first.igicAmount }
            val totalMonto = pdfFiles.sumOf { it.first.amount }

            // Because STARTTLS is required, a server that does not offer it causes send to throw,
            // which the catch turns into false.
            val props = Properties().apply {
                put("mail.smtp.host", config.smtpHost)
                put("mail.smtp.port", config.smtpPort.toString())
                put("mail.smtp.auth", "true")
                put("mail.smtp.starttls.enable", "true")
                put("mail.smtp.starttls.required", "true")
            }
            // The sender address doubles as the SMTP username; the session calls this callback
            // when it authenticates.
            val session = Session.getInstance(props, object : Authenticator() {
                override fun getPasswordAuthentication(): PasswordAuthentication {
                    return PasswordAuthentication(config.smtpFromEmail, config.smtpPassword)
                }
            })

            val multipart = MimeMultipart()
            // Any method other than "tarjeta" or "efectivo", including an unknown value, is shown
            // as "Transferencia".
            val paymentLabel = { method: String ->
                when (method) {
                    "tarjeta" -> "Tarjeta"
                    "efectivo" -> "Efectivo"
                    else -> "Transferencia"
                }
            }
            val bodyHtml = buildString {
                append("<html><body style=\"font-family: Arial, sans-serif; line-height: 1.5; color: #333;\">")
                append("<h2>Informe mensual de facturación — $monthLabel</h2>")
                append("<p>${config.companyName}. Total: <strong>${pdfFiles.size}</strong> factura(s).</p>")
                append("<table border=\"1\" cellpadding=\"8\" cellspacing=\"0\" style=\"border-collapse: collapse; width: 100%; font-size: 13px;\">")
                append("<thead><tr style=\"background: #e0e0e0;\">")
                // The "IGIC 7%" heading is fixed text; the column shows the stored igicAmount and
                // is not computed from the base.
                append("<th>Nº</th><th>Cliente</th><th>Fecha</th><th>Base (€)</th><th>IGIC 7% (€)</th><th>Total (€)</th><th>Pago</th><th>Estado</th>")
                append("</tr></thead><tbody>")
                pdfFiles.forEach { (inv, _) ->
                    append("<tr>")
                    append("<td>${inv.invoiceNumber}</td>")
                    append("<td>${inv.clientName}</td>")
                    append("<td>${dateFormat.format(Date(inv.createdAt))}</td>")
                    // Formatting follows the device locale, so 12.5 prints as "12,50" under a
                    // Spanish locale and "12.50" under an English one.
                    append("<td>%.2f</td>".format(Locale.getDefault(), inv.amountBase))
                    append("<td>%.2f</td>".format(Locale.getDefault(), inv.igicAmount))
                    append("<td>%.2f</td>".format(Locale.getDefault(), inv.amount))
                    append("<td>${paymentLabel(inv.paymentMethod)}</td>")
                    // Only the first character is uppercased, so "pagada" becomes "Pagada" and the
                    // rest stays unchanged.
                    append("<td>${inv.status.replaceFirstChar { it.uppercaseChar() }}</td>")
                    append("</tr>")
                }
                append("<tr style=\"background: #f5f5f5; font-weight: bold;\">")
                // Spanning three cells places the totals under the Base, IGIC and Total columns.
                append("<td colspan=\"3\">TOTALES</td>")
                append("<td>%.2f</td>".format(Locale.getDefault(), totalBase))
                append("<td>%.2f</td>".format(Locale.getDefault(), totalIgic))
                append("<td>%.2f</td>".format(Locale.getDefault(), totalMonto))
                append("<td colspan=\"2\"></td>")
                append("</tr>")
                append("</tbody></table>")
                append("<p style=\"margin-top: 24px; font-size: 12px; color: #666;\">")
                append("${config.companyName} · Tel: ${config.phone} · Email: ${config.email}")
                append("</p></body></html>")
            }

            // The HTML body goes first in the multipart, followed by one attachment per generated
            // PDF.
            val textPart = MimeBodyPart().apply {
                setContent(bodyHtml, "text/html; charset=utf-8")
            }
            multipart.addBodyPart(textPart)

            pdfFiles.forEach { (inv, file) ->
                val attachPart = MimeBodyPart().apply {
                    dataHandler = DataHandler(FileDataSource(file))
                    // Two invoices with the same number would produce attachments with the same
                    // file name.
                    fileName = "Factura_${inv.invoiceNumber}.pdf"
                }
                multipart.addBodyPart(attachPart)
            }

            val msg = MimeMessage(session).apply {
                // The company name is used as the display name of the From address.
                setFrom(InternetAddress(config.smtpFromEmail, config.companyName))
                setRecipient(Message.RecipientType.TO, InternetAddress(toEmail))
                subject = "Informe facturación $periodLabel - ${config.companyName} (${pdfFiles.size} facturas)"
                setContent(multipart)
            }

            // Connects, sends and closes in a single call; an authentication or delivery error
            // throws and is handled by the catch below.
            Transport.send(msg)
            Log.i(TAG, "Informe mensual enviado a gestoría ($toEmail): ${pdfFiles.size} factura(s).")
            return@withContext true
        } catch (e: Exception) {
            Log.e(TAG, "Error al enviar informe mensual a $toEmail", e)
            return@withContext false
        } finally {
            // Runs after success, failure and the early return when no PDF was produced; the
            // result of each delete is ignored.
            pdfFiles.forEach { it.second.delete() }
        }
    }
}
