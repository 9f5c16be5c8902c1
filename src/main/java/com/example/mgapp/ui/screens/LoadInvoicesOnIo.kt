package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.InvoiceEntity
import com.example.mgapp.data.sync.SyncManager

/** Pulls, then shows the invoices of filterStatus (all when null), kept to technicianIdFilter's when set. */
internal suspend fun loadInvoicesOnIo(
    database: AppDatabase,
    context: Context,
    technicianIdFilter: Long?,
    filterStatus: MutableState<String?>,
    allInvoices: MutableState<List<InvoiceEntity>>
) {
    SyncManager.pullFromFirestore(database, context)
    val invoices = filterStatus.value?.let { database.invoiceDao().getByStatus(it) } ?: database.invoiceDao().getAll()
    allInvoices.value = if (technicianIdFilter != null) {
        invoices.filter { inv ->
            inv.createdByTechnicianId == technicianIdFilter || database.desatascosRequestDao().getById(inv.requestId)?.assignedTechnicianId == technicianIdFilter
        }
    } else invoices
}
