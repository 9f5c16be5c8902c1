/*
 * Acts as a reusable click handler: calling it stores the given invoice as the selected one, then
 * sets the flag that opens the detail dialog.
 */
package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.InvoiceEntity

internal class ShowInvoiceDetailAction(
    private val invoice: InvoiceEntity,
    private val selectedInvoice: MutableState<InvoiceEntity?>,
    private val showInvoiceDetailDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedInvoice.value = invoice
        showInvoiceDetailDialog.value = true
    }
}
