/*
 * Selects stored invoices created within a millisecond range, filtering in memory.
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.InvoiceEntity

internal fun filterMonthlyInvoices(
    database: AppDatabase,
    startMs: Long,
    endMs: Long
): List<InvoiceEntity> {
    // Both ends of the range are inclusive.
    return database.invoiceDao().getAll().filter { it.createdAt in startMs..endMs }
}
