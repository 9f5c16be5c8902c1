/*
 * Opens the given image URI on each tap.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import com.example.mgapp.util.openImageUri

suspend fun PointerInputScope.detectPhotoTaps(context: Context, uri: Uri) {
    // Suspends while input lasts, firing onTap for each completed tap.
    detectTapGestures(
        onTap = {
            openImageUri(context, uri)
        }
    )
}
