/*
 * Writes a 40×20 PNG as a client signature under filesDir/signatures, then renders one invoice
 * with each of three templates through PdfGenerator. Every result must be a file named from the
 * invoice number, start with the PDF header bytes and get a content URI.
 */
package com.example.mgapp

import android.content.Context
import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import com.example.mgapp.data.db.InvoiceEntity
import com.example.mgapp.util.PdfGenerator
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PdfGeneratorTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun invoicePdfIsWrittenForEveryTemplateWithSignatures() {
        val dir = File(context.filesDir, "signatures").apply { mkdirs() }
        File(dir, "firma-cliente").outputStream().use {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // amount is the base plus IGIC: 100 + 7 = 107.
        val invoice = InvoiceEntity(
            requestId = 1, clientId = 1, clientName = "Ana", clientEmail = "ana@mail.example", invoiceNumber = "AFE-2026/0001",
            amount = 107.0, amountBase = 100.0, igicAmount = 7.0, description = "Desatasco", bankAccount = "ES00"
        )
        for (template in listOf("classic", "minimal", "professional")) {
            val pdf = PdfGenerator.generateInvoicePdf(context, invoice, template, "Calle 1", "firma-cliente", null)
            assertNotNull(template, pdf)
            // The slash of the number cannot make a sub-folder.
            assertEquals("Factura_AFE-2026_0001.pdf", pdf!!.name)
            // A PDF file begins with the bytes %PDF, so the first four bytes show that a PDF was
            // written.
            assertTrue(template, pdf.readBytes().copyOfRange(0, 4).contentEquals("%PDF".toByteArray()))
            assertNotNull(PdfGenerator.getPdfUri(context, pdf))
        }
    }
}
