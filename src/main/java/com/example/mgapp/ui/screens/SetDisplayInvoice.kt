package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.InvoiceEntity

/** Writes the invoice shown in the detail dialog. */
internal fun setDisplayInvoice(s: MutableState<InvoiceEntity>, v: InvoiceEntity) { s.value = v }
