package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the sync work on the IO dispatcher, then clears the syncing flag.
internal suspend fun runAdminConfigSync(context: Context, snackbarHostState: SnackbarHostState, isSyncing: MutableState<Boolean>) {
    // Whatever fullSyncAndReport shows or does runs on the IO dispatcher, off the caller's
    // thread.
    withContext(Dispatchers.IO) {
        fullSyncAndReport(context, snackbarHostState)
    }
    // Runs only after the IO block returns, back on the caller's dispatcher.
    setIsSyncing(isSyncing, false)
}
