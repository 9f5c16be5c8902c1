/*
 * Ends invoice issuing on the technician detail view: it closes the invoice dialog, clears the
 * pending request, confirms with a snackbar, reloads the request on the IO dispatcher, reports it
 * and dismisses the view.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Callback cuando se completa la factura. */
private suspend fun technicianRequestDetailInvoiceDone(
    snackbarHostState: SnackbarHostState,
    onRequestUpdated: (DesatascosRequestEntity) -> Unit,
    onDismiss: () -> Unit,
    showInvoiceDialogState: MutableState<Boolean>,
    updatedRequestForInvoiceState: MutableState<DesatascosRequestEntity?>,
    database: AppDatabase,
    request: DesatascosRequestEntity,
) {
    showInvoiceDialogState.value = false
    updatedRequestForInvoiceState.value = null
    // showSnackbar suspends until the snackbar goes away, so the reload and dismissal wait for it.
    snackbarHostState.showSnackbar("Factura emitida correctamente")
    val refreshed = withContext(Dispatchers.IO) {
        database.desatascosRequestDao().getById(request.id)
    }
    // If the row is missing, onRequestUpdated is skipped but onDismiss still runs.
    refreshed?.let(onRequestUpdated)
    onDismiss()
}
