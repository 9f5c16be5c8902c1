/*
 * Hands a request photo upload to SyncManager with "work" as the last argument, and returns its
 * nullable string.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.net.Uri
import com.example.mgapp.data.sync.SyncManager

internal suspend fun uploadRequestPhoto(context: Context, uri: Uri, syncId: String): String? =
    SyncManager.uploadPhoto(context, uri, syncId, "work")
