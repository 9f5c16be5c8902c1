package com.example.mgapp.ui.screens

import android.content.Context

import com.example.mgapp.data.db.InvoiceEntity
import com.example.mgapp.util.InvoiceEmailHelper

/**
 * Must be called from a coroutine or another suspend function.
 */
private suspend fun sendInvoiceEmail(context: Context, savedInvoice: InvoiceEntity) {
    InvoiceEmailHelper.sendInvoiceToClient(context, savedInvoice)
}
