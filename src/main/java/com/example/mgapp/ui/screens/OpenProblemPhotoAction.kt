package com.example.mgapp.ui.screens

import android.content.Context
import android.net.Uri
import com.example.mgapp.util.openImageUri

/** Abre la imagen del problema en visor externo. */
internal class OpenProblemPhotoAction(
    private val context: Context,
    private val uri: Uri
) : () -> Unit {
    /**
     * Being a () -> Unit, an instance can be passed wherever a callback is expected.
     */
    override fun invoke() = openImageUri(context, uri)
}
