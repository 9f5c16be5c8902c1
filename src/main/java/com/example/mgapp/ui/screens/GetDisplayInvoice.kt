package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.InvoiceEntity

/** Reads the invoice shown in the detail dialog. */
internal fun getDisplayInvoice(s: MutableState<InvoiceEntity>): InvoiceEntity = s.value
