/*
 * No-argument function object that opens the stored image URI each time it is invoked.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.net.Uri
import com.example.mgapp.util.openImageUri

class OpenWorkPhotoCallback(private val context: Context, private val uri: Uri) : () -> Unit {
    override fun invoke() {
        openImageUri(context, uri)
    }
}
