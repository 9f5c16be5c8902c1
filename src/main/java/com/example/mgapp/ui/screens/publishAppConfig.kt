/*
 * Pushes the app configuration via SyncManager, then announces the displayed version as published
 * in a snackbar.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.sync.SyncManager

internal suspend fun publishAppConfig(context: Context, snackbarHostState: SnackbarHostState, appVersionDisplay: MutableState<String>) {
    // If pushAppConfig throws, the exception reaches the caller and no snackbar appears.
    SyncManager.pushAppConfig(context)
    snackbarHostState.showSnackbar("Versión ${getAppVersionDisplay(appVersionDisplay)} publicada. Los técnicos verán la actualización.")
}
