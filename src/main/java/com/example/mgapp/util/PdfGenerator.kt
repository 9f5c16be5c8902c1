/*
 * Renders invoices and quotes as single-page A4 PDFs and returns the written file.
 * generateInvoicePdf and generatePresupuestoPdf each read CompanyConfigPrefs, load the logo and
 * any signature bitmaps, and open one 595x842 page. They then pass the page canvas to one of three
 * layouts: minimal, professional, or classic as the fallback. The layout is picked by the
 * templateId argument or, if that is null, by the stored template id. Each layout draws top to
 * bottom with its own Paint and a running y coordinate, and shares drawLogo and
 * drawSignatureBitmap for scaled images. After the page is finished the document is written to a
 * path from createPdfFile or createPresupuestoPdfFile, getPdfUri turns that file into a shareable
 * Uri, and exceptions during generation are printed and come back as null.
 */
package com.example.mgapp.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Environment
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.example.mgapp.R
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.data.db.InvoiceEntity
import com.example.mgapp.data.db.PresupuestoEntity
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no fields, so no state is carried between calls. Every generate call builds its own
 * PdfDocument, Paint and date format.
 */
object PdfGenerator {

    /**
     * Rasterizes the bundled logo drawable into a bitmap at its natural size. Returns null if the
     * resource lookup gives no drawable or if anything throws.
     */
    private fun loadLogoBitmap(context: Context, logoUri: String? = null): Bitmap? {
        // Por ahora usar el logo por defecto (app_logo)
        return try {
            val drawable = ContextCompat.getDrawable(context, R.drawable.app_logo)
            if (drawable != null) {
                // Drawables with no natural size report -1 here, and createBitmap rejects
                // non-positive sizes. In that case the canvas falls back to 400x200, and the
                // drawable is stretched to fill it.
                val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 400
                val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 200
                // ARGB_8888 keeps the alpha channel, so transparent parts of the logo show the
                // white page beneath them.
                val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // A drawable's bounds start out empty and draw paints only inside its bounds, so
                // without this call the bitmap would stay blank.
                drawable.setBounds(0, 0, width, height)
                drawable.draw(canvas)
                bitmap
            } else null
        } catch (e: Exception) {
            // The exception is only printed. The layouts treat a null logo as "no logo" and start
            // the text higher.
            e.printStackTrace()
            null
        }
    }

    /**
     * Fits the bitmap into a maxWidth x maxHeight box while keeping its aspect ratio, and returns
     * the drawn height so the caller can move y below it. For example, 400x200 with a box of
     * 100x70 gives ratio 2, width 100 and height 50. A 100x300 bitmap gives ratio 0.33, height 70
     * and width 23.3.
     */
    private fun drawLogo(canvas: Canvas, logoBitmap: Bitmap?, x: Float, y: Float, maxWidth: Float = 100f, maxHeight: Float = 80f): Float {
        // Returning 0 lets a caller add the result to y unchanged. The current callers only call
        // this after their own null check.
        if (logoBitmap == null) return 0f
        val bitmapWidth = logoBitmap.width.toFloat()
        val bitmapHeight = logoBitmap.height.toFloat()
        val ratio = bitmapWidth / bitmapHeight
        val drawWidth: Float
        val drawHeight: Float
        // Wider-than-tall images are limited by width and the rest by height. Only the limit on
        // that axis is applied: a 120x100 bitmap in a 100x70 box comes out 100x83.3.
        if (ratio > 1f) {
            // coerceAtMost stops small logos from being enlarged beyond their pixel size on the
            // limiting axis.
            drawWidth = maxWidth.coerceAtMost(bitmapWidth)
            drawHeight = drawWidth / ratio
        } else {
            drawHeight = maxHeight.coerceAtMost(bitmapHeight)
            drawWidth = drawHeight * ratio
        }
        // Float edges are truncated to Int. A null source rect means the whole bitmap is scaled
        // into dstRect.
        val dstRect = Rect(x.toInt(), y.toInt(), (x + drawWidth).toInt(), (y + drawHeight).toInt())
        canvas.drawBitmap(logoBitmap, null, dstRect, null)
        return drawHeight
    }

    /** Carga una firma guardada en filesDir/signatures por su nombre de archivo (para plantillas de factura). */
    private fun loadSignatureBitmap(context: Context, filename: String?): Bitmap? {
        // Null, empty and whitespace-only names end here without touching the file system.
        if (filename.isNullOrBlank()) return null
        // Trimming means a name saved with stray spaces still finds its file.
        val name = filename.trim()
        val dir = File(context.filesDir, "signatures")
        val file = dir.resolve(name)
        // isFile is false both for a missing path and for a directory, so either case gives null
        // instead of trying to decode.
        if (!file.isFile) return null
        return try {
            // decodeFile itself returns null for data it cannot decode. A null result can
            // therefore come from here as well as from the catch.
            BitmapFactory.decodeFile(file.absolutePath)
        } catch (_: Exception) {
            null
        }
    }

    /** Carga una firma del presupuesto: primero como nombre en filesDir/signatures, si no como ruta completa. */
    private fun loadPresupuestoSignatureBitmap(context: Context, signatureUri: String?): Bitmap? {
        // Quotes store their signature as one string that may be a bare file name or a full path,
        // so two lookups follow.
        if (signatureUri.isNullOrBlank()) return null
        val path = signatureUri.trim()
        // First lookup: the string is taken as a name inside the app's signatures directory, the
        // same place loadSignatureBitmap uses.
        val file = File(context.filesDir, "signatures").resolve(path)
        if (file.isFile) {
            return try {
                BitmapFactory.decodeFile(file.absolutePath)
            } catch (_: Exception) {
                null
            }
        }
        // Fallback: si parece ruta absoluta, intentar cargar por path completo
        val absoluteFile = File(path)
        // Second lookup, reached only when the first found no regular file. The trimmed string is
        // used as a path on its own.
        if (absoluteFile.isFile) {
            return try {
                BitmapFactory.decodeFile(absoluteFile.absolutePath)
            } catch (_: Exception) {
                null
            }
        }
        // Neither location held a regular file, so no signature block is drawn for the quote.
        return null
    }

    /**
     * Blank values in serviceAddress and the two signature arguments count as absent. The result
     * is the written PDF, or null if the file location could not be made or anything threw.
     */
    fun generateInvoicePdf(
        context: Context,
        invoice: InvoiceEntity,
        templateId: String? = null,
        serviceAddress: String? = null,
        clientSignatureUri: String? = null,
        technicianSignatureUri: String? = null
    ): File? {
        return try {
            // A new CompanyConfigPrefs is built on every call, and the company details, template
            // id and logo setting are read from it.
            val config = CompanyConfigPrefs(context)
            // An explicit templateId wins over the stored setting. Any id other than the two
            // constants in the when below, including an unknown one, falls through to the classic
            // layout.
            val templateToUse = templateId ?: config.invoiceTemplateId

            val pdfDocument = PdfDocument()
            // Every layout places text at fixed coordinates for this 595-point width; the right
            // edge at 545 leaves a 50-point margin like the left one. Only this one page is ever
            // started, so the whole invoice must fit on it.
            val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create() // A4 en puntos
            val page = pdfDocument.startPage(pageInfo)
            val canvas: Canvas = page.canvas
            // Loaded before the template is chosen, because all three invoice layouts accept the
            // same bitmap.
            val logoBitmap = loadLogoBitmap(context, config.logoUri)

            // Trimmed, and null when blank, so the layouts' isNullOrBlank check leaves out the
            // service address line.
            val addressToUse = serviceAddress?.trim()?.takeIf { it.isNotBlank() }
            // A missing or undecodable file gives null here, and the layout then leaves out that
            // signature and its caption.
            val clientSignatureBitmap = loadSignatureBitmap(context, clientSignatureUri?.trim()?.takeIf { it.isNotBlank() })
            val technicianSignatureBitmap = loadSignatureBitmap(context, technicianSignatureUri?.trim()?.takeIf { it.isNotBlank() })

            // All three layouts take the same arguments, so adding a template means adding one
            // branch here and one draw function.
            when (templateToUse) {
                CompanyConfigPrefs.TEMPLATE_MINIMAL -> drawMinimalInvoice(canvas, config, invoice, logoBitmap, addressToUse, clientSignatureBitmap, technicianSignatureBitmap)
                CompanyConfigPrefs.TEMPLATE_PROFESSIONAL -> drawProfessionalInvoice(canvas, config, invoice, logoBitmap, addressToUse, clientSignatureBitmap, technicianSignatureBitmap)
                else -> drawClassicInvoice(canvas, config, invoice, logoBitmap, addressToUse, clientSignatureBitmap, technicianSignatureBitmap)
            }

            // The page must be finished before writeTo, because PdfDocument refuses to write while
            // a page is still open.
            pdfDocument.finishPage(page)
            // The location is chosen only after drawing succeeds, so an exception while drawing
            // leaves no file behind.
            val pdfFile = createPdfFile(context, invoice.invoiceNumber)
            if (pdfFile != null) {
                // The stream and the document are closed even if writeTo throws.
                try {
                    // FileOutputStream truncates an existing file. Regenerating the same invoice
                    // number replaces the earlier PDF.
                    FileOutputStream(pdfFile).use { fileOutputStream -> pdfDocument.writeTo(fileOutputStream) }
                } finally {
                    pdfDocument.close()
                }
                pdfFile
            } else {
                // The document is closed on this path too, to release its native resources even
                // though nothing is written.
                pdfDocument.close()
                null
            }
        } catch (e: Exception) {
            // Any failure, including one thrown inside a draw function, is printed and reported to
            // the caller as null.
            e.printStackTrace()
            null
        }
    }

    /**
     * Classic layout: 50-point margins, a 25-point line step, a large company header, then invoice
     * data, client, description, totals, payment, status and signatures. canvas.drawText places
     * text with its baseline at y, so each step moves the next baseline down. Amounts are
     * right-aligned at x=545, and the footer sits at a fixed baseline of 800, however far the body
     * reached.
     */
    private fun drawClassicInvoice(
        canvas: Canvas,
        config: CompanyConfigPrefs,
        invoice: InvoiceEntity,
        logoBitmap: Bitmap?,
        serviceAddress: String? = null,
        clientSignature: Bitmap? = null,
        technicianSignature: Bitmap? = null
    ) {
        var yPosition = 50f
        val leftMargin = 50f
        val lineHeight = 25f
        // One Paint is changed step by step throughout, so size, bold, color and stroke width
        // carry over. Each block sets what it needs before drawing, and moving a block can change
        // how it looks.
        val paint = Paint().apply { color = Color.BLACK }
        val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        // Only "efectivo" and "tarjeta" get their own label. Any other value, including an empty
        // string, prints as a bank transfer, but the account number line below needs the exact
        // value "transferencia_bancaria".
        val paymentText = when (invoice.paymentMethod) {
            "efectivo" -> "Efectivo"
            "tarjeta" -> "Tarjeta de crédito/débito"
            else -> "Transferencia bancaria"
        }

        if (logoBitmap != null) {
            // The logo goes top-left in a 100x70 box. The company name's baseline is then placed
            // 15 points below the logo's bottom.
            val logoHeight = drawLogo(canvas, logoBitmap, leftMargin, yPosition, 100f, 70f)
            yPosition += logoHeight + 15f
        }

        paint.textSize = 24f
        paint.isFakeBoldText = true
        canvas.drawText(config.companyName, leftMargin, yPosition, paint)
        // Half a line extra after the 24-point name, so the 12-point tagline's ascent does not
        // touch it.
        yPosition += lineHeight * 1.5f
        paint.textSize = 12f
        paint.isFakeBoldText = false
        canvas.drawText(config.companyTagline, leftMargin, yPosition, paint)
        yPosition += lineHeight
        // The address line appears only when street or city is filled in; a postal code or
        // province alone does not bring it in.
        if (config.address.isNotBlank() || config.city.isNotBlank()) {
            // Blank parts are dropped before joining, so no empty ", ," gaps appear. For example,
            // street "Calle 1", no postal code, city "Villa" and no province give "Calle 1,
            // Villa".
            val addressStr = listOfNotNull(
                config.address,
                config.postalCode.trim(),
                config.city.trim(),
                config.province.trim()
            ).filter { it.isNotBlank() }.joinToString(", ")
            canvas.drawText(addressStr, leftMargin, yPosition, paint)
            yPosition += lineHeight
        }
        if (config.cif.isNotBlank()) {
            canvas.drawText("CIF: ${config.cif}", leftMargin, yPosition, paint)
            yPosition += lineHeight
        }
        // Phone and email are always printed, so an empty value still leaves its "Tel:" or
        // "Email:" label.
        canvas.drawText("Tel: ${config.phone}", leftMargin, yPosition, paint)
        yPosition += lineHeight
        canvas.drawText("Email: ${config.email}", leftMargin, yPosition, paint)
        yPosition += lineHeight * 2

        // A 2-point rule under the company block. Later separators set 1 point again before
        // drawing.
        paint.strokeWidth = 2f
        canvas.drawLine(leftMargin, yPosition, 545f, yPosition, paint)
        yPosition += lineHeight * 1.5f

        paint.textSize = 24f
        paint.isFakeBoldText = true
        canvas.drawText("FACTURA", leftMargin, yPosition, paint)
        yPosition += lineHeight * 2
        paint.textSize = 12f
        paint.isFakeBoldText = false
        // createdAt is used as epoch milliseconds and formatted as dd/MM/yyyy in the device's time
        // zone.
        canvas.drawText("Número: ${invoice.invoiceNumber}  |  Fecha: ${dateFormat.format(Date(invoice.createdAt))}", leftMargin, yPosition, paint)
        yPosition += lineHeight * 2

        paint.isFakeBoldText = true
        paint.textSize = 14f
        canvas.drawText("Cliente:", leftMargin, yPosition, paint)
        yPosition += lineHeight
        paint.isFakeBoldText = false
        paint.textSize = 12f
        // The if expression is the right operand of +, so " | DNI: ..." is appended only when
        // clientDni is not blank.
        canvas.drawText("${invoice.clientName}  |  ${invoice.clientEmail}" + if (invoice.clientDni.isNotBlank()) "  |  DNI: ${invoice.clientDni}" else "", leftMargin + 20f, yPosition, paint)
        yPosition += lineHeight
        // The caller has already trimmed this and turned blanks into null. The check still matters
        // because the parameter defaults to null.
        if (!serviceAddress.isNullOrBlank()) {
            canvas.drawText("Dirección del servicio: $serviceAddress", leftMargin + 20f, yPosition, paint)
            yPosition += lineHeight
        }
        yPosition += lineHeight

        paint.isFakeBoldText = true
        canvas.drawText("Descripción:", leftMargin, yPosition, paint)
        yPosition += lineHeight
        paint.isFakeBoldText = false
        // drawText does not wrap, so a long line runs past the right margin. Every
        // newline-separated line is drawn, with no cap. An empty description splits into one empty
        // line and still moves y down by one step.
        invoice.description.split("\n").forEach { line ->
            canvas.drawText(line, leftMargin + 20f, yPosition, paint)
            yPosition += lineHeight
        }

        yPosition += lineHeight
        paint.strokeWidth = 1f
        canvas.drawLine(leftMargin, yPosition, 545f, yPosition, paint)
        yPosition += lineHeight * 1.5f

        paint.isFakeBoldText = true
        paint.textSize = 14f
        canvas.drawText("Base imponible:", leftMargin, yPosition, paint)
        paint.isFakeBoldText = false
        paint.textSize = 12f
        // %.2f with the device locale picks the decimal separator and adds no grouping. For
        // example, 1234.5 prints as "1234,50 €" under a Spanish locale and "1234.50 €" under an
        // English one.
        val baseStr = String.format(Locale.getDefault(), "%.2f €", invoice.amountBase)
        // The width is measured after the text size is set to 12, so the right edge of the number
        // lands exactly at 545.
        canvas.drawText(baseStr, 545f - paint.measureText(baseStr), yPosition, paint)
        yPosition += lineHeight

        paint.isFakeBoldText = true
        paint.textSize = 14f
        // The label text is fixed. The value beside it is igicAmount taken from the entity, and
        // nothing is calculated here.
        canvas.drawText("IGIC 7%:", leftMargin, yPosition, paint)
        paint.isFakeBoldText = false
        paint.textSize = 12f
        val igicStr = String.format(Locale.getDefault(), "%.2f €", invoice.igicAmount)
        canvas.drawText(igicStr, 545f - paint.measureText(igicStr), yPosition, paint)
        yPosition += lineHeight

        paint.isFakeBoldText = true
        paint.textSize = 14f
        canvas.drawText("Importe total:", leftMargin, yPosition, paint)
        // The total is drawn at 24 points, still bold from the label, on the same baseline as the
        // 14-point label.
        paint.textSize = 24f
        val totalStr = String.format(Locale.getDefault(), "%.2f €", invoice.amount)
        canvas.drawText(totalStr, 545f - paint.measureText(totalStr), yPosition, paint)
        yPosition += lineHeight * 2

        paint.textSize = 14f
        // Still bold from the total. Bold is turned off only after this line.
        canvas.drawText("Método de pago: $paymentText", leftMargin, yPosition, paint)
        yPosition += lineHeight
        paint.isFakeBoldText = false
        paint.textSize = 12f
        // Only this exact payment value adds the account line. Other values that print as
        // "Transferencia bancaria" above get no account.
        if (invoice.paymentMethod == "transferencia_bancaria") {
            canvas.drawText("Cuenta: ${config.bankAccount}", leftMargin + 20f, yPosition, paint)
            yPosition += lineHeight
        }
        yPosition += lineHeight
        paint.isFakeBoldText = true
        // Only the first character is uppercased, so "pagada" becomes "Pagada". An empty status
        // leaves "Estado: " alone.
        canvas.drawText("Estado: ${invoice.status.replaceFirstChar { it.uppercaseChar() }}", leftMargin, yPosition, paint)
        yPosition += lineHeight * 1.5f

        // Signatures are stacked vertically, client first. Each caption sits 14 points above its
        // image, and y moves by the full 50-point box height, whatever the drawn height.
        if (clientSignature != null || technicianSignature != null) {
            paint.textSize = 12f
            paint.isFakeBoldText = false
            paint.color = Color.BLACK
            val sigWidth = 120f
            val sigHeight = 50f
            if (clientSignature != null) {
                canvas.drawText("Firma del cliente", leftMargin, yPosition, paint)
                yPosition += 14f
                drawSignatureBitmap(canvas, clientSignature, leftMargin, yPosition, sigWidth, sigHeight)
                yPosition += sigHeight + 16f
            }
            if (technicianSignature != null) {
                canvas.drawText("Firma del técnico", leftMargin, yPosition, paint)
                yPosition += 14f
                drawSignatureBitmap(canvas, technicianSignature, leftMargin, yPosition, sigWidth, sigHeight)
                yPosition += sigHeight + 8f
            }
        }

        paint.textSize = 10f
        paint.isFakeBoldText = false
        // Gray is set last, after every black item is drawn, so nothing else on the page picks it
        // up.
        paint.color = Color.GRAY
        // The footer baseline is fixed at 800 and does not follow yPosition.
        canvas.drawText("Gracias por confiar en ${config.companyName}", leftMargin, 800f, paint)
    }

    /**
     * Compact variant of the invoice: 45-point left margin, right edge at 550, 18-point line step
     * and smaller fonts. The tagline, phone and email share one line, and the description is cut
     * to 8 lines. There is no status line, and the footer is just the company name at baseline
     * 820.
     */
    private fun drawMinimalInvoice(
        canvas: Canvas,
        config: CompanyConfigPrefs,
        invoice: InvoiceEntity,
        logoBitmap: Bitmap?,
        serviceAddress: String? = null,
        clientSignature: Bitmap? = null,
        technicianSignature: Bitmap? = null
    ) {
        var yPosition = 40f
        val leftMargin = 45f
        val lineHeight = 18f
        val paint = Paint().apply { color = Color.BLACK }
        val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        // Shorter payment labels than in the other layouts. The same rule holds: any unrecognised
        // method reads as a transfer.
        val paymentText = when (invoice.paymentMethod) {
            "efectivo" -> "Efectivo"
            "tarjeta" -> "Tarjeta"
            else -> "Transferencia"
        }

        if (logoBitmap != null) {
            val logoHeight = drawLogo(canvas, logoBitmap, leftMargin, yPosition, 80f, 60f)
            yPosition += logoHeight + 10f
        }

        paint.textSize = 18f
        paint.isFakeBoldText = true
        canvas.drawText(config.companyName, leftMargin, yPosition, paint)
        yPosition += lineHeight
        paint.textSize = 10f
        paint.isFakeBoldText = false
        if (config.address.isNotBlank() || config.city.isNotBlank()) {
            val addressStr = listOfNotNull(
                config.address,
                config.postalCode.trim(),
                config.city.trim(),
                config.province.trim()
            ).filter { it.isNotBlank() }.joinToString(", ")
            canvas.drawText(addressStr, leftMargin, yPosition, paint)
            yPosition += lineHeight
        }
        if (config.cif.isNotBlank()) {
            canvas.drawText("CIF: ${config.cif}", leftMargin, yPosition, paint)
            yPosition += lineHeight
        }
        // Always drawn, so empty tagline, phone or email fields leave the separators and the
        // "Tel:" label in place.
        canvas.drawText("${config.companyTagline}  ·  Tel: ${config.phone}  ·  ${config.email}", leftMargin, yPosition, paint)
        yPosition += lineHeight * 1.5f

        paint.strokeWidth = 1f
        canvas.drawLine(leftMargin, yPosition, 550f, yPosition, paint)
        yPosition += lineHeight

        paint.textSize = 16f
        paint.isFakeBoldText = true
        canvas.drawText("FACTURA ${invoice.invoiceNumber}", leftMargin, yPosition, paint)
        // The date is right-aligned on the title's baseline, measured at the title's 16-point bold
        // size.
        canvas.drawText(dateFormat.format(Date(invoice.createdAt)), 550f - paint.measureText(dateFormat.format(Date(invoice.createdAt))), yPosition, paint)
        yPosition += lineHeight * 1.5f

        paint.textSize = 10f
        paint.isFakeBoldText = false
        // The DNI suffix is added only when clientDni is not blank, in the same way as the classic
        // layout.
        canvas.drawText("Cliente: ${invoice.clientName}  ·  ${invoice.clientEmail}" + if (invoice.clientDni.isNotBlank()) "  ·  DNI ${invoice.clientDni}" else "", leftMargin, yPosition, paint)
        yPosition += lineHeight
        if (!serviceAddress.isNullOrBlank()) {
            canvas.drawText("Dirección del servicio: $serviceAddress", leftMargin, yPosition, paint)
            yPosition += lineHeight
        }
        yPosition += lineHeight * 0.5f
        paint.isFakeBoldText = true
        canvas.drawText("Descripción", leftMargin, yPosition, paint)
        yPosition += lineHeight
        paint.isFakeBoldText = false
        invoice.description.split("\n").take(8).forEach { line ->
            canvas.drawText(line, leftMargin, yPosition, paint)
            yPosition += lineHeight
        }

        yPosition += lineHeight
        paint.strokeWidth = 1f
        canvas.drawLine(leftMargin, yPosition, 550f, yPosition, paint)
        yPosition += lineHeight

        paint.isFakeBoldText = true
        paint.textSize = 12f
        canvas.drawText("Base imponible:", leftMargin, yPosition, paint)
        paint.isFakeBoldText = false
        paint.textSize = 10f
        val baseStr = String.format(Locale.getDefault(), "%.2f €", invoice.amountBase)
        canvas.drawText(baseStr, 550f - paint.measureText(baseStr), yPosition, paint)
        yPosition += lineHeight

        paint.isFakeBoldText = true
        paint.textSize = 12f
        canvas.drawText("IGIC 7%:", leftMargin, yPosition, paint)
        paint.isFakeBoldText = false
        paint.textSize = 10f
        val igicStr = String.format(Locale.getDefault(), "%.2f €", invoice.igicAmount)
        canvas.drawText(igicStr, 550f - paint.measureText(igicStr), yPosition, paint)
        yPosition += lineHeight

        paint.isFakeBoldText = true
        paint.textSize = 12f
        canvas.drawText("TOTAL:", leftMargin, yPosition, paint)
        val totalStr = String.format(Locale.getDefault(), "%.2f €", invoice.amount)
        canvas.drawText(totalStr, 550f - paint.measureText(totalStr), yPosition, paint)
        yPosition += lineHeight
        paint.isFakeBoldText = false
        paint.textSize = 10f
        // The account number is added inline after a separator, only for the exact
        // "transferencia_bancaria" value.
        canvas.drawText("Pago: $paymentText" + if (invoice.paymentMethod == "transferencia_bancaria") "  ·  ${config.bankAccount}" else "", leftMargin, yPosition, paint)
        yPosition += lineHeight * 1.2f
        paint.color = Color.BLACK
        // Caption text stays at 10 points from the payment line, so the technician-only case needs
        // no size change of its own.
        if (clientSignature != null || technicianSignature != null) {
            val sigWidth = 100f
            // A smaller box than the 120x50 used in the other layouts, to match the tighter
            // spacing.
            val sigHeight = 42f
            if (clientSignature != null) {
                paint.textSize = 10f
                canvas.drawText("Firma del cliente", leftMargin, yPosition, paint)
                yPosition += 12f
                drawSignatureBitmap(canvas, clientSignature, leftMargin, yPosition, sigWidth, sigHeight)
                yPosition += sigHeight + 12f
            }
            if (technicianSignature != null) {
                canvas.drawText("Firma del técnico", leftMargin, yPosition, paint)
                yPosition += 12f
                drawSignatureBitmap(canvas, technicianSignature, leftMargin, yPosition, sigWidth, sigHeight)
                yPosition += sigHeight + 8f
            }
        }
        paint.color = Color.GRAY
        // The footer is drawn in gray at the 10-point size still set from the payment line.
        canvas.drawText(config.companyName, leftMargin, 820f, paint)
    }

    /**
     * Scales the signature uniformly to fit maxW x maxH and never enlarges it. For example,
     * 600x200 into 120x50 gives scale min(0.2, 0.25, 1) = 0.2, so 120x40. An 80x30 image keeps
     * scale 1 and is drawn at 80x30.
     */
    private fun drawSignatureBitmap(canvas: Canvas, bitmap: Bitmap, x: Float, y: Float, maxW: Float, maxH: Float) {
        val srcRect = Rect(0, 0, bitmap.width, bitmap.height)
        // Forcing at least 1 keeps the divisions below from dividing by zero for an empty bitmap,
        // which then draws with zero size.
        val w = bitmap.width.coerceAtLeast(1)
        val h = bitmap.height.coerceAtLeast(1)
        val scale = minOf(maxW / w, maxH / h, 1f)
        val dstW = bitmap.width * scale
        val dstH = bitmap.height * scale
        // The image is anchored at its top-left corner (x, y). The caller has already moved y
        // below the caption baseline.
        val dstRect = Rect(x.toInt(), y.toInt(), (x + dstW).toInt(), (y + dstH).toInt())
        canvas.drawBitmap(bitmap, srcRect, dstRect, null)
    }

    /**
     * Professional variant. A full-width header band spans y 0 to 32, with the uppercased company
     * name on the left and the document type right-aligned, both at baseline 22. The body starts
     * at 55 with a 22-point line step. The date sits at a fixed x of 400, client details are on
     * separate lines, and the footer is at baseline 825.
     */
    private fun drawProfessionalInvoice(
        canvas: Canvas,
        config: CompanyConfigPrefs,
        invoice: InvoiceEntity,
        logoBitmap: Bitmap?,
        serviceAddress: String? = null,
        clientSignature: Bitmap? = null,
        technicianSignature: Bitmap? = null
    ) {
        val leftMargin = 50f
        val lineHeight = 22f
        val paint = Paint().apply { color = Color.BLACK }
        val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val paymentText = when (invoice.paymentMethod) {
            "efectivo" -> "Efectivo"
            "tarjeta" -> "Tarjeta de crédito/débito"
            else -> "Transferencia bancaria"
        }

        // Paint's default style is fill, so drawRect paints a solid band in this parsed color
        // across the full page width.
        paint.color = Color.parseColor("#1a1a2e")
        canvas.drawRect(0f, 0f, 595f, 32f, paint)
        paint.color = Color.WHITE
        paint.textSize = 14f
        paint.isFakeBoldText = true
        // Uppercased with the device locale, so locale-specific case rules apply to the company
        // name.
        canvas.drawText(config.companyName.uppercase(Locale.getDefault()), leftMargin, 22f, paint)
        paint.textSize = 10f
        paint.isFakeBoldText = false
        // "FACTURA" is measured at the 10-point size set just above, so its right edge lands at
        // 545.
        canvas.drawText("FACTURA", 545f - paint.measureText("FACTURA"), 22f, paint)

        // The color goes back to black after the white header text, before any body text.
        paint.color = Color.BLACK
        var yPosition = 55f
        if (logoBitmap != null) {
            val logoHeight = drawLogo(canvas, logoBitmap, leftMargin, yPosition, 85f, 60f)
            yPosition += logoHeight + 8f
        }
        paint.textSize = 10f
        canvas.drawText(config.companyTagline, leftMargin, yPosition, paint)
        yPosition += lineHeight
        if (config.address.isNotBlank() || config.city.isNotBlank()) {
            val addressStr = listOfNotNull(
                config.address,
                config.postalCode.trim(),
                config.city.trim(),
                config.province.trim()
            ).filter { it.isNotBlank() }.joinToString(", ")
            canvas.drawText(addressStr, leftMargin, yPosition, paint)
            yPosition += lineHeight
        }
        if (config.cif.isNotBlank()) {
            canvas.drawText("CIF: ${config.cif}", leftMargin, yPosition, paint)
            yPosition += lineHeight
        }
        canvas.drawText("Tel: ${config.phone}  ·  ${config.email}", leftMargin, yPosition, paint)
        yPosition += lineHeight * 1.5f

        // Separators are dark gray, and the color goes back to black right after so the following
        // text stays black.
        paint.color = Color.DKGRAY
        paint.strokeWidth = 1f
        canvas.drawLine(leftMargin, yPosition, 545f, yPosition, paint)
        paint.color = Color.BLACK
        yPosition += lineHeight

        paint.textSize = 11f
        canvas.drawText("Nº Factura: ${invoice.invoiceNumber}", leftMargin, yPosition, paint)
        // The date starts at a fixed x of 400 and is not right-aligned. A long formatted date
        // extends toward the right margin.
        canvas.drawText("Fecha: ${dateFormat.format(Date(invoice.createdAt))}", 400f, yPosition, paint)
        yPosition += lineHeight * 1.5f

        paint.isFakeBoldText = true
        paint.textSize = 12f
        canvas.drawText("DATOS DEL CLIENTE", leftMargin, yPosition, paint)
        yPosition += lineHeight
        paint.isFakeBoldText = false
        paint.textSize = 11f
        canvas.drawText(invoice.clientName, leftMargin + 15f, yPosition, paint)
        yPosition += lineHeight
        canvas.drawText(invoice.clientEmail, leftMargin + 15f, yPosition, paint)
        // Here y is moved before each optional line is drawn, and skipped lines take no space.
        if (invoice.clientDni.isNotBlank()) {
            yPosition += lineHeight
            canvas.drawText("DNI/NIF: ${invoice.clientDni}", leftMargin + 15f, yPosition, paint)
        }
        if (!serviceAddress.isNullOrBlank()) {
            yPosition += lineHeight
            canvas.drawText("Dirección del servicio: $serviceAddress", leftMargin + 15f, yPosition, paint)
        }
        yPosition += lineHeight * 1.5f

        paint.isFakeBoldText = true
        canvas.drawText("DESCRIPCIÓN DEL SERVICIO", leftMargin, yPosition, paint)
        yPosition += lineHeight
        paint.isFakeBoldText = false
        invoice.description.split("\n").forEach { line ->
            canvas.drawText(line, leftMargin + 15f, yPosition, paint)
            yPosition += lineHeight
        }

        yPosition += lineHeight
        paint.color = Color.DKGRAY
        paint.strokeWidth = 1f
        canvas.drawLine(leftMargin, yPosition, 545f, yPosition, paint)
        paint.color = Color.BLACK
        yPosition += lineHeight * 1.2f

        paint.isFakeBoldText = true
        paint.textSize = 14f
        canvas.drawText("Base imponible:", leftMargin, yPosition, paint)
        paint.isFakeBoldText = false
        paint.textSize = 11f
        val baseStr = String.format(Locale.getDefault(), "%.2f €", invoice.amountBase)
        canvas.drawText(baseStr, 545f - paint.measureText(baseStr), yPosition, paint)
        yPosition += lineHeight

        paint.isFakeBoldText = true
        paint.textSize = 14f
        canvas.drawText("IGIC 7%:", leftMargin, yPosition, paint)
        paint.isFakeBoldText = false
        paint.textSize = 11f
        val igicStr = String.format(Locale.getDefault(), "%.2f €", invoice.igicAmount)
        canvas.drawText(igicStr, 545f - paint.measureText(igicStr), yPosition, paint)
        yPosition += lineHeight

        paint.isFakeBoldText = true
        paint.textSize = 14f
        // The total stays at 14 points bold, unlike the classic layout, which enlarges it to 24.
        canvas.drawText("Importe total:", leftMargin, yPosition, paint)
        val totalStr = String.format(Locale.getDefault(), "%.2f €", invoice.amount)
        canvas.drawText(totalStr, 545f - paint.measureText(totalStr), yPosition, paint)
        yPosition += lineHeight * 1.5f

        paint.textSize = 11f
        canvas.drawText("Método de pago: $paymentText", leftMargin, yPosition, paint)
        yPosition += lineHeight
        paint.isFakeBoldText = false
        // Prints the account as "IBAN:", only for the exact "transferencia_bancaria" method.
        if (invoice.paymentMethod == "transferencia_bancaria") {
            canvas.drawText("IBAN: ${config.bankAccount}", leftMargin + 15f, yPosition, paint)
            yPosition += lineHeight
        }
        yPosition += lineHeight
        paint.textSize = 10f
        // The status is drawn at 10 points and not bold, because bold was turned off after the
        // payment line.
        canvas.drawText("Estado: ${invoice.status.replaceFirstChar { it.uppercaseChar() }}", leftMargin, yPosition, paint)
        yPosition += lineHeight * 1.5f

        // The same stacked signature layout as the classic one, with a 120x50 box and 10-point
        // captions.
        if (clientSignature != null || technicianSignature != null) {
            paint.color = Color.BLACK
            paint.textSize = 10f
            val sigWidth = 120f
            val sigHeight = 50f
            if (clientSignature != null) {
                canvas.drawText("Firma del cliente", leftMargin, yPosition, paint)
                yPosition += 14f
                drawSignatureBitmap(canvas, clientSignature, leftMargin, yPosition, sigWidth, sigHeight)
                yPosition += sigHeight + 16f
            }
            if (technicianSignature != null) {
                canvas.drawText("Firma del técnico", leftMargin, yPosition, paint)
                yPosition += 14f
                drawSignatureBitmap(canvas, technicianSignature, leftMargin, yPosition, sigWidth, sigHeight)
                yPosition += sigHeight + 8f
            }
        }

        paint.color = Color.GRAY
        paint.textSize = 9f
        // The footer's baseline of 825 is fixed and lies below the other layouts' 800 and 820.
        canvas.drawText("Gracias por confiar en ${config.companyName}", leftMargin, 825f, paint)
    }

    /**
     * Builds a single-page quote PDF. It uses the same stored template id as invoices and supports
     * only the client's signature. Returns the file, or null on any failure.
     */
    fun generatePresupuestoPdf(context: Context, presupuesto: PresupuestoEntity, templateId: String? = null): File? {
        return try {
            val config = CompanyConfigPrefs(context)
            // Same rule as for invoices: an explicit id wins, and unknown ids give the classic
            // layout.
            val templateToUse = templateId ?: config.invoiceTemplateId
            val logoBitmap = loadLogoBitmap(context, config.logoUri)
            val pdfDocument = PdfDocument()
            val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create()
            val page = pdfDocument.startPage(pageInfo)
            val canvas: Canvas = page.canvas
            // signatureUri is a non-null string. Blank becomes null, and a bare name or a full
            // path is then resolved by loadPresupuestoSignatureBitmap.
            val clientSignatureBitmap = loadPresupuestoSignatureBitmap(context, presupuesto.signatureUri.takeIf { it.isNotBlank() })

            when (templateToUse) {
                CompanyConfigPrefs.TEMPLATE_MINIMAL -> drawMinimalPresupuesto(canvas, config, presupuesto, logoBitmap, clientSignatureBitmap)
                CompanyConfigPrefs.TEMPLATE_PROFESSIONAL -> drawProfessionalPresupuesto(canvas, config, presupuesto, logoBitmap, clientSignatureBitmap)
                else -> drawClassicPresupuesto(canvas, config, presupuesto, logoBitmap, clientSignatureBitmap)
            }

            pdfDocument.finishPage(page)
            // The file name comes from the quote id, so regenerating a quote overwrites its
            // earlier PDF.
            val pdfFile = createPresupuestoPdfFile(context, presupuesto.id)
            if (pdfFile == null) {
                pdfDocument.close()
                // This return leaves the whole function, after the document has been closed to
                // free its native resources.
                return null
            }
            // use closes the stream even if writeTo throws, and finally the document.
            try {
                FileOutputStream(pdfFile).use { fileOutputStream ->
                    pdfDocument.writeTo(fileOutputStream)
                }
            } finally {
                pdfDocument.close()
            }
            // Reached only after a successful write. If writeTo throws, the catch below returns
            // null instead.
            pdfFile
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Follows the classic invoice layout. The title is "PRESUPUESTO", the reference is built from
     * the id, and the client block shows phone and address instead of DNI and service address.
     * There is no payment section, and only a client signature.
     */
    private fun drawClassicPresupuesto(
        canvas: Canvas,
        config: CompanyConfigPrefs,
        p: PresupuestoEntity,
        logoBitmap: Bitmap?,
        clientSignature: Bitmap?
    ) {
        var y = 50f
        val leftMargin = 50f
        val lineHeight = 25f
        val paint = Paint().apply { color = Color.BLACK }
        val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

        if (logoBitmap != null) {
            val logoHeight = drawLogo(canvas, logoBitmap, leftMargin, y, 100f, 70f)
            y += logoHeight + 15f
        }
        paint.textSize = 24f
        paint.isFakeBoldText = true
        canvas.drawText(config.companyName, leftMargin, y, paint)
        y += lineHeight * 1.5f
        paint.textSize = 12f
        paint.isFakeBoldText = false
        canvas.drawText(config.companyTagline, leftMargin, y, paint)
        y += lineHeight
        if (config.address.isNotBlank() || config.city.isNotBlank()) {
            val addressStr = listOfNotNull(
                config.address,
                config.postalCode.trim(),
                config.city.trim(),
                config.province.trim()
            ).filter { it.isNotBlank() }.joinToString(", ")
            canvas.drawText(addressStr, leftMargin, y, paint)
            y += lineHeight
        }
        if (config.cif.isNotBlank()) {
            canvas.drawText("CIF: ${config.cif}", leftMargin, y, paint)
            y += lineHeight
        }
        canvas.drawText("Tel: ${config.phone}", leftMargin, y, paint)
        y += lineHeight
        canvas.drawText("Email: ${config.email}", leftMargin, y, paint)
        y += lineHeight * 2

        paint.strokeWidth = 2f
        canvas.drawLine(leftMargin, y, 545f, y, paint)
        y += lineHeight * 1.5f
        paint.textSize = 24f
        paint.isFakeBoldText = true
        canvas.drawText("PRESUPUESTO", leftMargin, y, paint)
        y += lineHeight * 2
        paint.textSize = 12f
        paint.isFakeBoldText = false
        // The reference is "PRE-" plus the id; for example, id 42 shows "PRE-42", and the same id
        // names the file Presupuesto_42.pdf.
        canvas.drawText("Ref: PRE-${p.id}  |  Fecha: ${dateFormat.format(Date(p.createdAt))}", leftMargin, y, paint)
        y += lineHeight * 2
        paint.isFakeBoldText = true
        paint.textSize = 14f
        canvas.drawText("Cliente:", leftMargin, y, paint)
        y += lineHeight
        paint.isFakeBoldText = false
        paint.textSize = 12f
        var clientLine = "${p.clientName}  |  ${p.clientEmail}"
        // The phone is added to the same line only when present. Name and email are always
        // printed, even when empty.
        if (p.clientPhone.isNotBlank()) clientLine += "  |  ${p.clientPhone}"
        canvas.drawText(clientLine, leftMargin + 20f, y, paint)
        // y is moved before the optional address line, so the line is simply left out when the
        // address is blank.
        if (p.clientAddress.isNotBlank()) {
            y += lineHeight
            canvas.drawText("Dirección: ${p.clientAddress}", leftMargin + 20f, y, paint)
        }
        // A two-line gap comes after the client block whether or not the address line was drawn.
        y += lineHeight * 2
        paint.isFakeBoldText = true
        canvas.drawText("Descripción:", leftMargin, y, paint)
        y += lineHeight
        paint.isFakeBoldText = false
        // The description has no line cap here, so every line is drawn and none is wrapped, as in
        // the classic invoice.
        p.description.split("\n").forEach { line ->
            canvas.drawText(line, leftMargin + 20f, y, paint)
            y += lineHeight
        }
        y += lineHeight
        paint.strokeWidth = 1f
        canvas.drawLine(leftMargin, y, 545f, y, paint)
        y += lineHeight * 1.5f

        paint.isFakeBoldText = true
        paint.textSize = 14f
        canvas.drawText("Base imponible:", leftMargin, y, paint)
        paint.isFakeBoldText = false
        paint.textSize = 12f
        val baseStr = String.format(Locale.getDefault(), "%.2f €", p.amountBase)
        canvas.drawText(baseStr, 545f - paint.measureText(baseStr), y, paint)
        y += lineHeight

        paint.isFakeBoldText = true
        paint.textSize = 14f
        canvas.drawText("IGIC 7%:", leftMargin, y, paint)
        paint.isFakeBoldText = false
        paint.textSize = 12f
        val igicStr = String.format(Locale.getDefault(), "%.2f €", p.igicAmount)
        canvas.drawText(igicStr, 545f - paint.measureText(igicStr), y, paint)
        y += lineHeight

        paint.isFakeBoldText = true
        paint.textSize = 14f
        canvas.drawText("Importe total:", leftMargin, y, paint)
        // The total is drawn larger, at 24 points, sharing the label's baseline and still bold
        // from it.
        paint.textSize = 24f
        val totalStr = String.format(Locale.getDefault(), "%.2f €", p.amount)
        canvas.drawText(totalStr, 545f - paint.measureText(totalStr), y, paint)
        y += lineHeight * 2
        paint.textSize = 14f
        // The status line keeps the 14-point bold set for the total label.
        canvas.drawText("Estado: ${p.status.replaceFirstChar { it.uppercaseChar() }}", leftMargin, y, paint)
        y += lineHeight * 1.5f

        // A single signature block, with its caption 14 points above a 120x50 box.
        if (clientSignature != null) {
            paint.textSize = 12f
            paint.isFakeBoldText = false
            paint.color = Color.BLACK
            canvas.drawText("Firma del cliente", leftMargin, y, paint)
            y += 14f
            drawSignatureBitmap(canvas, clientSignature, leftMargin, y, 120f, 50f)
            y += 50f + 14f
        }
        paint.textSize = 10f
        paint.isFakeBoldText = false
        paint.color = Color.GRAY
        // Fixed footer at baseline 800, drawn in gray after every black item.
        canvas.drawText("Gracias por confiar en ${config.companyName}", leftMargin, 800f, paint)
    }

    /**
     * Compact quote layout that matches the minimal invoice's margins, sizes and 550-point right
     * edge. It adds a status line and a single 100x42 client signature.
     */
    private fun drawMinimalPresupuesto(
        canvas: Canvas,
        config: CompanyConfigPrefs,
        p: PresupuestoEntity,
        logoBitmap: Bitmap?,
        clientSignature: Bitmap?
    ) {
        var y = 40f
        val leftMargin = 45f
        val lineHeight = 18f
        val paint = Paint().apply { color = Color.BLACK }
        val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

        if (logoBitmap != null) {
            val logoHeight = drawLogo(canvas, logoBitmap, leftMargin, y, 80f, 60f)
            y += logoHeight + 10f
        }
        paint.textSize = 18f
        paint.isFakeBoldText = true
        canvas.drawText(config.companyName, leftMargin, y, paint)
        y += lineHeight
        paint.textSize = 10f
        paint.isFakeBoldText = false
        if (config.address.isNotBlank() || config.city.isNotBlank()) {
            val addressStr = listOfNotNull(
                config.address,
                config.postalCode.trim(),
                config.city.trim(),
                config.province.trim()
            ).filter { it.isNotBlank() }.joinToString(", ")
            canvas.drawText(addressStr, leftMargin, y, paint)
            y += lineHeight
        }
        if (config.cif.isNotBlank()) {
            canvas.drawText("CIF: ${config.cif}", leftMargin, y, paint)
            y += lineHeight
        }
        canvas.drawText("${config.companyTagline}  ·  Tel: ${config.phone}  ·  ${config.email}", leftMargin, y, paint)
        y += lineHeight * 1.5f

        paint.strokeWidth = 1f
        canvas.drawLine(leftMargin, y, 550f, y, paint)
        y += lineHeight
        paint.textSize = 16f
        paint.isFakeBoldText = true
        canvas.drawText("PRESUPUESTO PRE-${p.id}", leftMargin, y, paint)
        // The date is right-aligned on the title's baseline, measured at the title's 16-point bold
        // size.
        canvas.drawText(dateFormat.format(Date(p.createdAt)), 550f - paint.measureText(dateFormat.format(Date(p.createdAt))), y, paint)
        y += lineHeight * 1.5f
        paint.textSize = 10f
        paint.isFakeBoldText = false
        var clientLine = "Cliente: ${p.clientName}  ·  ${p.clientEmail}"
        // The phone joins the client line only when it is present. The address, if any, goes on a
        // separate line below.
        if (p.clientPhone.isNotBlank()) clientLine += "  ·  ${p.clientPhone}"
        canvas.drawText(clientLine, leftMargin, y, paint)
        if (p.clientAddress.isNotBlank()) {
            y += lineHeight
            canvas.drawText("Dirección: ${p.clientAddress}", leftMargin, y, paint)
        }
        y += lineHeight * 1.5f
        paint.isFakeBoldText = true
        canvas.drawText("Descripción", leftMargin, y, paint)
        y += lineHeight
        paint.isFakeBoldText = false
        // Only the first 8 description lines are drawn, and later ones are dropped without a
        // marker.
        p.description.split("\n").take(8).forEach { line ->
            canvas.drawText(line, leftMargin, y, paint)
            y += lineHeight
        }
        y += lineHeight
        paint.strokeWidth = 1f
        canvas.drawLine(leftMargin, y, 550f, y, paint)
        y += lineHeight

        paint.isFakeBoldText = true
        paint.textSize = 12f
        canvas.drawText("Base imponible:", leftMargin, y, paint)
        paint.isFakeBoldText = false
        paint.textSize = 10f
        val baseStr = String.format(Locale.getDefault(), "%.2f €", p.amountBase)
        canvas.drawText(baseStr, 550f - paint.measureText(baseStr), y, paint)
        y += lineHeight
        paint.isFakeBoldText = true
        paint.textSize = 12f
        canvas.drawText("IGIC 7%:", leftMargin, y, paint)
        paint.isFakeBoldText = false
        paint.textSize = 10f
        val igicStr = String.format(Locale.getDefault(), "%.2f €", p.igicAmount)
        canvas.drawText(igicStr, 550f - paint.measureText(igicStr), y, paint)
        y += lineHeight
        paint.isFakeBoldText = true
        paint.textSize = 12f
        canvas.drawText("TOTAL:", leftMargin, y, paint)
        val totalStr = String.format(Locale.getDefault(), "%.2f €", p.amount)
        canvas.drawText(totalStr, 550f - paint.measureText(totalStr), y, paint)
        y += lineHeight
        paint.isFakeBoldText = false
        paint.textSize = 10f
        // Unlike the minimal invoice, this layout prints a status line, with its first letter
        // uppercased.
        canvas.drawText("Estado: ${p.status.replaceFirstChar { it.uppercaseChar() }}", leftMargin, y, paint)
        y += lineHeight * 1.2f
        // Black is set again before the caption. The caption uses the 10-point size left from the
        // status line.
        if (clientSignature != null) {
            paint.color = Color.BLACK
            canvas.drawText("Firma del cliente", leftMargin, y, paint)
            y += 12f
            drawSignatureBitmap(canvas, clientSignature, leftMargin, y, 100f, 42f)
            y += 42f + 12f
        }
        paint.color = Color.GRAY
        // Footer with just the company name, at baseline 820 in gray.
        canvas.drawText(config.companyName, leftMargin, 820f, paint)
    }

    /**
     * Professional quote layout: the same header band, offsets and separators as the professional
     * invoice. "PRESUPUESTO" is in the band, phone and address are optional client lines, there is
     * no payment section, and there is one client signature.
     */
    private fun drawProfessionalPresupuesto(
        canvas: Canvas,
        config: CompanyConfigPrefs,
        p: PresupuestoEntity,
        logoBitmap: Bitmap?,
        clientSignature: Bitmap?
    ) {
        val leftMargin = 50f
        val lineHeight = 22f
        val paint = Paint().apply { color = Color.BLACK }
        val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

        paint.color = Color.parseColor("#1a1a2e")
        canvas.drawRect(0f, 0f, 595f, 32f, paint)
        paint.color = Color.WHITE
        paint.textSize = 14f
        paint.isFakeBoldText = true
        canvas.drawText(config.companyName.uppercase(Locale.getDefault()), leftMargin, 22f, paint)
        paint.textSize = 10f
        paint.isFakeBoldText = false
        // Measured at the 10-point size set just above, so the label's right edge lands at 545.
        canvas.drawText("PRESUPUESTO", 545f - paint.measureText("PRESUPUESTO"), 22f, paint)

        paint.color = Color.BLACK
        var y = 55f
        if (logoBitmap != null) {
            val logoHeight = drawLogo(canvas, logoBitmap, leftMargin, y, 85f, 60f)
            y += logoHeight + 8f
        }
        paint.textSize = 10f
        canvas.drawText(config.companyTagline, leftMargin, y, paint)
        y += lineHeight
        if (config.address.isNotBlank() || config.city.isNotBlank()) {
            val addressStr = listOfNotNull(
                config.address,
                config.postalCode.trim(),
                config.city.trim(),
                config.province.trim()
            ).filter { it.isNotBlank() }.joinToString(", ")
            canvas.drawText(addressStr, leftMargin, y, paint)
            y += lineHeight
        }
        if (config.cif.isNotBlank()) {
            canvas.drawText("CIF: ${config.cif}", leftMargin, y, paint)
            y += lineHeight
        }
        canvas.drawText("Tel: ${config.phone}  ·  ${config.email}", leftMargin, y, paint)
        y += lineHeight * 1.5f

        paint.color = Color.DKGRAY
        paint.strokeWidth = 1f
        canvas.drawLine(leftMargin, y, 545f, y, paint)
        paint.color = Color.BLACK
        y += lineHeight
        paint.textSize = 11f
        canvas.drawText("Ref: PRE-${p.id}", leftMargin, y, paint)
        // Fixed x of 400 for the date, the same as in the professional invoice.
        canvas.drawText("Fecha: ${dateFormat.format(Date(p.createdAt))}", 400f, y, paint)
        y += lineHeight * 1.5f

        paint.isFakeBoldText = true
        paint.textSize = 12f
        canvas.drawText("DATOS DEL CLIENTE", leftMargin, y, paint)
        y += lineHeight
        paint.isFakeBoldText = false
        paint.textSize = 11f
        canvas.drawText(p.clientName, leftMargin + 15f, y, paint)
        y += lineHeight
        canvas.drawText(p.clientEmail, leftMargin + 15f, y, paint)
        // Each optional client line moves y only when present, so missing phone or address leaves
        // no gap.
        if (p.clientPhone.isNotBlank()) {
            y += lineHeight
            canvas.drawText("Tel: ${p.clientPhone}", leftMargin + 15f, y, paint)
        }
        if (p.clientAddress.isNotBlank()) {
            y += lineHeight
            canvas.drawText("Dirección: ${p.clientAddress}", leftMargin + 15f, y, paint)
        }
        y += lineHeight * 1.5f

        paint.isFakeBoldText = true
        canvas.drawText("DESCRIPCIÓN DEL SERVICIO", leftMargin, y, paint)
        y += lineHeight
        paint.isFakeBoldText = false
        p.description.split("\n").forEach { line ->
            canvas.drawText(line, leftMargin + 15f, y, paint)
            y += lineHeight
        }
        y += lineHeight
        paint.color = Color.DKGRAY
        paint.strokeWidth = 1f
        canvas.drawLine(leftMargin, y, 545f, y, paint)
        paint.color = Color.BLACK
        y += lineHeight * 1.2f

        paint.isFakeBoldText = true
        paint.textSize = 14f
        canvas.drawText("Base imponible:", leftMargin, y, paint)
        paint.isFakeBoldText = false
        paint.textSize = 11f
        val baseStr = String.format(Locale.getDefault(), "%.2f €", p.amountBase)
        canvas.drawText(baseStr, 545f - paint.measureText(baseStr), y, paint)
        y += lineHeight

        paint.isFakeBoldText = true
        paint.textSize = 14f
        canvas.drawText("IGIC 7%:", leftMargin, y, paint)
        paint.isFakeBoldText = false
        paint.textSize = 11f
        val igicStr = String.format(Locale.getDefault(), "%.2f €", p.igicAmount)
        canvas.drawText(igicStr, 545f - paint.measureText(igicStr), y, paint)
        y += lineHeight
        paint.isFakeBoldText = true
        paint.textSize = 14f
        canvas.drawText("Importe total:", leftMargin, y, paint)
        val totalStr = String.format(Locale.getDefault(), "%.2f €", p.amount)
        // The total stays at the 14-point bold size of its label.
        canvas.drawText(totalStr, 545f - paint.measureText(totalStr), y, paint)
        y += lineHeight * 1.5f
        paint.textSize = 11f
        // The status keeps bold from the total label, because bold is not turned off after it.
        canvas.drawText("Estado: ${p.status.replaceFirstChar { it.uppercaseChar() }}", leftMargin, y, paint)
        y += lineHeight * 1.5f
        if (clientSignature != null) {
            paint.color = Color.BLACK
            paint.textSize = 10f
            canvas.drawText("Firma del cliente", leftMargin, y, paint)
            y += 14f
            drawSignatureBitmap(canvas, clientSignature, leftMargin, y, 120f, 50f)
            y += 50f + 14f
        }
        paint.isFakeBoldText = false
        paint.textSize = 10f
        paint.color = Color.GRAY
        // The earlier 10-point setting is replaced here, so the footer is drawn at 9 points.
        paint.textSize = 9f
        canvas.drawText("Gracias por confiar en ${config.companyName}", leftMargin, 825f, paint)
    }

    /**
     * Picks the output path for a quote and creates its parent directories. The file itself is
     * created later by the FileOutputStream in generatePresupuestoPdf.
     */
    private fun createPresupuestoPdfFile(context: Context, presupuestoId: Long): File? {
        return try {
            val fileName = "Presupuesto_$presupuestoId.pdf"
            // From Android 10 the app-specific external Documents directory is used, and no
            // storage permission is needed to write there. Older versions use the public Documents
            // directory.
            val file = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), fileName)
            } else {
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), fileName)
            }
            // The result of mkdirs is not checked. A failure shows up later, when opening the
            // stream throws inside the caller's try.
            file.parentFile?.mkdirs()
            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Picks the output path for an invoice. On older versions it uses the public Downloads
     * directory, while quotes use public Documents.
     */
    private fun createPdfFile(context: Context, invoiceNumber: String): File? {
        return try {
            // A "/" in the number would otherwise make a subdirectory, so it is replaced. For
            // example, "A/7" becomes Factura_A_7.pdf; other characters are left as they are.
            val fileName = "Factura_${invoiceNumber.replace("/", "_")}.pdf"
            val file = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // En Android 10+ usar el directorio de la app
                File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), fileName)
            } else {
                // En versiones anteriores, usar el directorio público
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)
            }
            
            // Crear el directorio si no existe
            file.parentFile?.mkdirs()
            // The file is not created here. The FileOutputStream in generateInvoicePdf creates or
            // truncates it.
            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Turns a generated PDF into a Uri that can be passed to other apps, or null on failure.
     */
    fun getPdfUri(context: Context, pdfFile: File): Uri? {
        return try {
            // From Android 7 on (the app's minimum) a file:// Uri handed to another app throws
            // FileUriExposedException, so every version goes through the FileProvider.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // The authority must match a FileProvider declared for the app. getUriForFile
                // throws IllegalArgumentException for a file outside that provider's configured
                // paths, and that is caught below and returned as null.
                FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    pdfFile
                )
            } else {
                Uri.fromFile(pdfFile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
