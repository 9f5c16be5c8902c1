/*
 * Shows a work photo from its URI on the technician's screen. Coil loads it asynchronously and
 * sizes it to fill the space the parent column gives it.
 */
package com.example.mgapp.ui.screens

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.rememberAsyncImagePainter

/** Miniatura de la foto del trabajo en la ficha del técnico. */
@Composable
internal fun ColumnScope.TechnicianWorkPhoto(uri: Uri) {
    // Fit scales the image to fit inside that space without cropping.
    Image(
        painter = rememberAsyncImagePainter(uri),
        contentDescription = "Foto del trabajo",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Fit
    )
}
