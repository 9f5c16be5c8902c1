/*
 * Builds a PDF of the displayed invoice and opens it in an external viewer. It first looks up the
 * linked service request to get the service address and both signature URIs, then passes these
 * with the invoice and template to PdfGenerator. Once on the main thread it turns the file into a
 * URI and starts a view intent. If no viewer can be started, it offers a share chooser instead,
 * and any failure to produce a file or URI ends in an error toast.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.InvoiceEntity
import com.example.mgapp.util.PdfGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun adminInvoiceDetailDialogPreviewPdf(
    database: AppDatabase?,
    context: Context,
    templateId: String,
    displayInvoice: MutableState<InvoiceEntity>
) {
                                    // If database is null or no request has this id, req is null,
                                    // so the address and both signatures reach the generator as
                                    // null. The invoice state is read here for its requestId and
                                    // read again below.
                                    val req = database?.desatascosRequestDao()?.getById(getDisplayInvoice(displayInvoice).requestId)
                                    val serviceAddress = req?.address
                                    val invoice = getDisplayInvoice(displayInvoice)
                                    // Blank signature URIs become null, so the generator only ever
                                    // gets a non-blank string or null for each signature.
                                    val clientSignature = req?.clientSignatureUri?.takeIf { it.isNotBlank() }
                                    val techSignature = req?.technicianSignatureUri?.takeIf { it.isNotBlank() }

                                    val pdf = PdfGenerator.generateInvoicePdf(
                                        context, invoice, templateId, serviceAddress,
                                        clientSignature, techSignature
                                    )
                                    // The toast and activity launches run on the main dispatcher.
                                    // The lookup and generation above run on whatever dispatcher
                                    // the caller used.
                                    withContext(Dispatchers.Main) {
                                        // A null result and a file that is missing on disk both
                                        // fall through to the same error toast.
                                        if (pdf != null && pdf.exists()) {
                                            val uri = PdfGenerator.getPdfUri(context, pdf)
                                            if (uri != null) {
                                                val intent = Intent(Intent.ACTION_VIEW).apply {
                                                    setDataAndType(uri, "application/pdf")
                                                    // Without this grant the receiving app could not
                                                    // read the content URI.
                                                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                }
                                                // The catch covers any Exception from the view
                                                // launch. The chooser launch inside the catch is not
                                                // wrapped, so an exception there propagates to the
                                                // caller.
                                                try {
                                                    context.startActivity(intent)
                                                    Toast.makeText(context, "Previsualizando factura", Toast.LENGTH_SHORT).show()
                                                } catch (e: Exception) {
                                                    // Si no hay app visor, compartir como fallback
                                                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                                                        type = "application/pdf"
                                                        putExtra(Intent.EXTRA_STREAM, uri)
                                                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                    }
                                                    context.startActivity(Intent.createChooser(shareIntent, "Compartir factura"))
                                                }
                                            } else {
                                                // A null URI shows the same message as a failed
                                                // generation, so the user cannot tell the two cases
                                                // apart.
                                                Toast.makeText(context, "Error al generar el PDF", Toast.LENGTH_SHORT).show()
                                            }
                                        } else {
                                            Toast.makeText(context, "Error al generar el PDF", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }
