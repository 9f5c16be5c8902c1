/*
 * Finishes a delete-all action in order. It closes the confirmation dialog, asks for the invoice
 * list to reload, then shows a snackbar whose text depends on how many remote deletions were
 * reported. Its result is the one showSnackbar returns.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.InvoiceEntity
import kotlinx.coroutines.CoroutineScope

internal suspend fun reportAllInvoicesDeleted(
    firestoreDeleted: Int,
    snackbarHostState: SnackbarHostState,
    showDeleteAllDialog: MutableState<Boolean>,
    database: AppDatabase?,
    scope: CoroutineScope,
    context: Context,
    technicianIdFilter: Long?,
    filterStatus: MutableState<String?>,
    allInvoices: MutableState<List<InvoiceEntity>>,
    completedRequests: MutableState<List<DesatascosRequestEntity>>
): SnackbarResult {
                            // The dialog is closed first, so it is not still open while the
                            // snackbar waits to be dismissed.
                            setShowDeleteAllDialog(showDeleteAllDialog, false)
                            // Recargar la lista para reflejar los cambios
                            adminInvoicesScreenLoadData(database, scope, context, technicianIdFilter, filterStatus, allInvoices, completedRequests)
                            // A negative count marks the offline case. Zero still takes the remote
                            // branch, so 0 gives "Local + 0 en Firestore". showSnackbar suspends
                            // until the snackbar is dismissed, so this function returns only then.
                            return if (firestoreDeleted >= 0) {
                                snackbarHostState.showSnackbar("Todas las facturas eliminadas (Local + $firestoreDeleted en Firestore)")
                            } else {
                                snackbarHostState.showSnackbar("Facturas locales eliminadas (sin conexión a Firestore)")
                            }
                        }
