/*
 * Shows the customer's problem photo for a URI on the technician's screen. Coil loads the image
 * asynchronously and draws it to fill the space given by the parent column.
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

/** Miniatura de la foto del problema del cliente en la ficha del técnico. */
@Composable
internal fun ColumnScope.TechnicianProblemPhoto(uri: Uri) {
    // ContentScale.Fit keeps the whole image and its aspect ratio, so it is never cropped.
    Image(
        painter = rememberAsyncImagePainter(uri),
        contentDescription = "Foto del problema (cliente)",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Fit
    )
}
