/*
 * Opens the create-invoice dialog for a preselected request, running on the IO dispatcher. It does
 * so only when that request exists, has status "completada" and has no invoice yet. In every other
 * case both states stay unchanged.
 */
package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun adminInvoicesScreenPreselectRequest(
    database: AppDatabase,
    initialRequestId: Long?,
    selectedRequest: MutableState<DesatascosRequestEntity?>,
    showCreateInvoiceDialog: MutableState<Boolean>
) = withContext(Dispatchers.IO) {
                val req = initialRequestId?.let { database.desatascosRequestDao().getById(it) }
                // The status check is an exact string match, so "Completada" would not pass. A
                // null initialRequestId skips the lookup entirely.
                if (req != null && req.status == "completada") {
                    val existing = database.invoiceDao().getByRequestId(req.id)
                    if (existing == null) {
                        setInvoiceRequest(selectedRequest, req)
                        setShowCreateInvoiceDialog(showCreateInvoiceDialog, true)
                    }
                }
            }
