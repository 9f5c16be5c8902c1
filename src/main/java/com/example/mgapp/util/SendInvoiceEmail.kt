/*
 * Suspending wrapper that passes the context and saved invoice straight to
 * InvoiceEmailHelper.sendInvoiceToClient.
 */
package com.example.mgapp.util

import android.content.Context

import com.example.mgapp.data.db.InvoiceEntity

suspend fun sendInvoiceEmail(context: Context, savedInvoice: InvoiceEntity) {
    InvoiceEmailHelper.sendInvoiceToClient(context, savedInvoice)
}
