/*
 * Pulls the app config, stores its version as the server version, flags an update from it, then
 * opens the update dialog whatever the result.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.data.sync.SyncManager

internal suspend fun checkForAppUpdate(
    context: Context,
    config: CompanyConfigPrefs,
    serverAppVersion: MutableState<Int>,
    localAppVersion: MutableState<Int>,
    hasUpdate: MutableState<Boolean>,
    showUpdateDialog: MutableState<Boolean>
) {
    SyncManager.pullAppConfig(context)
    serverAppVersion.value = config.appVersion
    // Strictly greater: server 5 against local 5 gives false.
    hasUpdate.value = serverAppVersion.value > localAppVersion.value
    showUpdateDialog.value = true
}
