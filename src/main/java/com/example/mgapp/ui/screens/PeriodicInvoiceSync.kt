/*
 * Pulls remote data from Firestore into the local database. If that succeeds, it reloads invoices
 * by the current status filter, narrows them to one technician when asked, and replaces the
 * screen's list. If it fails, it only logs.
 */
package com.example.mgapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.InvoiceEntity

internal suspend fun periodicInvoiceSync(
    database: AppDatabase?,
    context: Context,
    technicianIdFilter: Long?,
    filterStatusState: MutableState<String?>,
    allInvoicesState: MutableState<List<InvoiceEntity>>
) {
    try {
        android.util.Log.d("AdminInvoicesScreen", "Sincronización periódica de facturas...")
        // Sincronizar con Firestore
        val syncSuccess = com.example.mgapp.data.sync.SyncManager.pullFromFirestore(database!!, context)
        if (syncSuccess) {
            // Recargar facturas después de la sincronización
            val freshInvoices = if (filterStatusState.value != null) {
                database.invoiceDao().getByStatus(filterStatusState.value!!)
            } else {
                database.invoiceDao().getAll()
            }
            val filteredInvoices = if (technicianIdFilter != null) {
                // An invoice is kept if the technician created it or its request is assigned to
                // them. For example, with filter 7, an invoice created by 3 whose request is
                // assigned to 7 is kept. A missing request counts as no match.
                freshInvoices.filter { inv ->
                    inv.createdByTechnicianId == technicianIdFilter || database.desatascosRequestDao().getById(inv.requestId)?.assignedTechnicianId == technicianIdFilter
                }
            } else freshInvoices
            android.util.Log.d("AdminInvoicesScreen", "Facturas actualizadas después de sincronización: ${filteredInvoices.size}")
            // The whole list is replaced. After a failed sync or an error, the previous list stays
            // as it was.
            allInvoicesState.value = filteredInvoices
        } else {
            android.util.Log.w("AdminInvoicesScreen", "Sincronización periódica falló")
        }
    } catch (e: Exception) {
        android.util.Log.e("AdminInvoicesScreen", "Error en sincronización periódica", e)
    }
}
