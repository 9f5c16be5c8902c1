package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.InvoiceEntity

/** Returns the invoice shown in the detail dialog. */
internal fun getDisplayInvoice(state: MutableState<InvoiceEntity>): InvoiceEntity = state.value
