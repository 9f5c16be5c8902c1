/*
 * Function object that opens the stored image URI when invoked with a pointer offset.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import com.example.mgapp.util.openImageUri

class OpenProblemPhotoCallback(
    private val context: Context,
    private val uri: Uri
) : (Offset) -> Unit {
    /**
     * The offset is unused.
     */
    override fun invoke(offset: Offset) {
        openImageUri(context, uri)
    }
}
