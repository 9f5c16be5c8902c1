package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.InvoiceEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Reloads, in scope on IO, the invoices and the completed requests that still have no invoice. */
internal fun adminInvoicesScreenLoadData(
    database: AppDatabase?,
    scope: CoroutineScope,
    context: Context,
    technicianIdFilter: Long?,
    filterStatus: MutableState<String?>,
    allInvoices: MutableState<List<InvoiceEntity>>,
    completedRequests: MutableState<List<DesatascosRequestEntity>>
) {
    // A null database leaves both lists as they are.
    if (database == null) return
    scope.launch(Dispatchers.IO) {
        loadInvoices(database, context, technicianIdFilter, filterStatus, allInvoices)
        completedRequests.value = database.desatascosRequestDao().getByStatus("completada").filter {
            database.invoiceDao().getByRequestId(it.id) == null
        }
    }
}
