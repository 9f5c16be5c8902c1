/*
 * No-argument action that passes its stored context and URI to openImageUri each time it is
 * invoked.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.net.Uri
import com.example.mgapp.util.openImageUri

class ProblemPhotoOpener(
    private val context: Context,
    private val uri: Uri
) : () -> Unit {

    override fun invoke() {
        openImageUri(context, uri)
    }
}
