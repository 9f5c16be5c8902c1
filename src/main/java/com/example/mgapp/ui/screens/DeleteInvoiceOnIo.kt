/*
 * Runs deleteInvoice on the IO dispatcher with every argument passed through unchanged, so the
 * caller suspends until it returns.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.InvoiceEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteInvoiceOnIo(
    context: Context,
    password: String,
    database: AppDatabase,
    displayInvoice: MutableState<InvoiceEntity>,
    onInvoiceUpdated: () -> Unit,
    onDismiss: () -> Unit,
    showDeleteDialog: MutableState<Boolean>
) = withContext(Dispatchers.IO) {
                // The argument order here differs from this function's parameters: context follows
                // password, and showDeleteDialog comes before onDismiss.
                deleteInvoice(password, context, database, displayInvoice, onInvoiceUpdated, showDeleteDialog, onDismiss)
            }
