package com.example.mgapp.data.sync

import android.util.Log

/**
 * Any failure is logged and reported as false, never thrown.
 */
suspend fun apiSyncManagerDeleteInvoice(invoiceId: Long): Boolean = try {
    MgAppApiClient.delete("invoices/$invoiceId")
    Log.i("ApiSync", "Factura $invoiceId eliminada de API"); true
} catch (e: Exception) {
    Log.e("ApiSync", "Error deleteInvoice $invoiceId", e); false
}
