package com.example.mgapp.data.sync

import android.util.Log

/**
 * Returns 1 on success and -1 on any failure; never throws.
 */
suspend fun apiSyncManagerDeleteAllInvoices(): Int = try {
    MgAppApiClient.delete("invoices/all")
    Log.i("ApiSync", "Todas las facturas eliminadas de API"); 1
} catch (e: Exception) {
    Log.e("ApiSync", "Error deleteAllInvoices", e); -1
}
