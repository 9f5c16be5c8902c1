/*
 * Runs the password check and invoice deletion on the IO dispatcher so the database and network
 * calls stay off the main thread. It suspends until the whole deletion and its report have
 * finished.
 */
package com.example.mgapp.ui.screens

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.InvoiceEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteAllInvoicesLauncher(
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
    // The callee switches back to Main by itself for every snackbar and state update. So all UI
    // work still lands on the main thread even though this block runs on IO.
    withContext(Dispatchers.IO) {
        deleteAllInvoicesCoroutine(
            context, password, database, snackbarHostState, showDeleteAllDialogState, scope, technicianIdFilter, filterStatusState, allInvoicesState, completedRequestsState
        )
    }
}
