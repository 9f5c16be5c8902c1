/*
 * Finishes invoice issuing for a request. It hides the invoice dialog, clears the request held for
 * it and shows a confirmation snackbar. Then it rereads the request from the database, passes it
 * to the caller and dismisses the screen.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Completa la factura: cierra el diálogo de factura, avisa con un snackbar, notifica la solicitud actualizada y cierra. */
internal suspend fun completeInvoice(
    snackbarHostState: SnackbarHostState,
    onRequestUpdated: (DesatascosRequestEntity) -> Unit,
    onDismiss: () -> Unit,
    showInvoiceDialog: MutableState<Boolean>,
    updatedRequestForInvoice: MutableState<DesatascosRequestEntity?>,
    database: AppDatabase?,
    request: DesatascosRequestEntity
) {
    showInvoiceDialog.value = false
    updatedRequestForInvoice.value = null
    // showSnackbar suspends until the snackbar is dismissed or times out, so the reload and
    // onDismiss wait for it.
    snackbarHostState.showSnackbar("Factura emitida correctamente")
    val refreshed = withContext(Dispatchers.IO) { database?.desatascosRequestDao()?.getById(request.id) }
    // With a null database or no row for the id, the caller gets no update, but onDismiss still
    // runs.
    refreshed?.let { onRequestUpdated(it) }
    onDismiss()
}
