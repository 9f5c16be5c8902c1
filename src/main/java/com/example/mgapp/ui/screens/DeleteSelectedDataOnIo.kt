/*
 * Deletes, on the IO dispatcher, each local data category whose flag is true; for invoices,
 * clients and technicians it also clears the matching Firestore data through SyncManager. The
 * steps run in a fixed order inside one try, so an exception stops every later step while earlier
 * deletions stay done. The outcome is reported on the Main dispatcher: confirmDeleteData on
 * success, showDeleteError on failure.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Borra en Room los datos seleccionados; facturas, clientes y técnicos se borran también en Firestore.
 */
suspend fun deleteSelectedDataOnIo(
    database: AppDatabase,
    deleteNotifications: MutableState<Boolean>,
    deleteInvoices: MutableState<Boolean>,
    deletePresupuestos: MutableState<Boolean>,
    deleteRequests: MutableState<Boolean>,
    deleteShifts: MutableState<Boolean>,
    deletePendingActions: MutableState<Boolean>,
    deleteClients: MutableState<Boolean>,
    deleteTechnicians: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    showDeleteConfirmDialog: MutableState<Boolean>,
    expandedDangerZone: MutableState<Boolean>
) {
    withContext(Dispatchers.IO) {
        try {
            if (deleteNotifications.value) database.notificationDao().deleteAll()
            if (deleteInvoices.value) {
                database.invoiceDao().deleteAll()
                // Room is cleared before Firestore, so if the Firestore call throws, the local
                // invoices are already gone.
                SyncManager.deleteAllInvoicesFromFirestore()
            }
            if (deletePresupuestos.value) database.presupuestoDao().deleteAll()
            if (deleteRequests.value) database.desatascosRequestDao().deleteAll()
            if (deleteShifts.value) database.technicianShiftDao().deleteAll()
            if (deletePendingActions.value) database.pendingActionDao().deleteAll()
            if (deleteClients.value) {
                // Clients and technicians are in the same user table and are removed by role, so
                // users with any other role are kept.
                database.userDao().deleteByRole("cliente")
                SyncManager.deleteUsersByRoleFromFirestore("cliente")
            }
            if (deleteTechnicians.value) {
                database.userDao().deleteByRole("tecnico")
                SyncManager.deleteUsersByRoleFromFirestore("tecnico")
            }
            // This is reached only when every selected step finished without an exception.
            withContext(Dispatchers.Main) {
                confirmDeleteData(snackbarHostState, showDeleteConfirmDialog, expandedDangerZone)
            }
        } catch (e: Exception) {
            // On failure confirmDeleteData is skipped, so the state it resets stays as it was.
            withContext(Dispatchers.Main) {
                showDeleteError(snackbarHostState, e)
            }
        }
    }
}
