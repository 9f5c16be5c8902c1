/*
 * Checks the given password against the admin account and, if it passes, clears all invoices from
 * Firestore and then from the local database. It then switches to the main thread to report the
 * result and update the screen state. A wrong password or any exception only shows a snackbar,
 * also on the main thread.
 */
package com.example.mgapp.ui.screens

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.example.mgapp.config.AuthConfig
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.InvoiceEntity
import com.example.mgapp.data.sync.SyncManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteAllInvoicesCoroutine(
    context: Context,
    password: String,
    database: AppDatabase?,
    snackbarHostState: SnackbarHostState,
    showDeleteAllDialogState: MutableState<Boolean>,
    scope: CoroutineScope,
    technicianIdFilter: Long?,
    filterStatusState: MutableState<String?>,
    allInvoicesState: MutableState<List<InvoiceEntity>>,
    completedRequestsState: MutableState<List<DesatascosRequestEntity>>
) {
    try {
        // The user name is always AuthConfig.ADMIN_USER, so only the admin account's password lets
        // the deletion go ahead.
        val isValidPassword = AuthConfig.isAdmin(context, AuthConfig.ADMIN_USER, password)
        if (isValidPassword) {
            // The local delete below runs whether this returns true or false. The flag is only
            // passed on to the report.
            val firestoreDeleted = SyncManager.deleteAllInvoicesFromFirestore()
            // With a null database the local delete is skipped and no error is raised.
            database?.invoiceDao()?.deleteAll()
            // Snackbars and Compose state are UI work, so the report runs on the main dispatcher
            // even when this is called from IO.
            withContext(Dispatchers.Main) {
                reportAllInvoicesDeleted(
                    firestoreDeleted,
                    snackbarHostState,
                    showDeleteAllDialogState,
                    database,
                    scope,
                    context,
                    technicianIdFilter,
                    filterStatusState,
                    allInvoicesState,
                    completedRequestsState
                )
            }
        } else {
            withContext(Dispatchers.Main) {
                showWrongPasswordSnackbar(snackbarHostState)
            }
        }
    } catch (e: Exception) {
        // This catches failures from the password check, either delete, or the report. The
        // snackbar shows the exception's message.
        withContext(Dispatchers.Main) {
            showDeleteErrorSnackbar(snackbarHostState, e)
        }
    }
}
