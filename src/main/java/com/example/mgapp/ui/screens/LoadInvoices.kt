/*
 * Suspends the caller while invoice loading runs on the IO dispatcher, passing the technician
 * filter, status state and invoice-list state unchanged to loadInvoicesOnIo.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.InvoiceEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadInvoices(
    database: AppDatabase,
    context: Context,
    technicianIdFilter: Long?,
    filterStatus: MutableState<String?>,
    allInvoices: MutableState<List<InvoiceEntity>>
) {
    // This lets callers start the load from the main thread without blocking it.
    withContext(Dispatchers.IO) {
        loadInvoicesOnIo(database, context, technicianIdFilter, filterStatus, allInvoices)
    }
}
