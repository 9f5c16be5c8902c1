/*
 * Same layout as the problem photo composable, but labelled as a work photo for accessibility.
 * Coil loads the URI asynchronously, and Fit scaling keeps the whole image visible.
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

@Composable
fun ColumnScope.WorkPhotoImage(uri: Uri) {
    Image(
        painter = rememberAsyncImagePainter(uri),
        contentDescription = "Foto del trabajo",
        modifier = Modifier
            .fillMaxSize(),
        contentScale = ContentScale.Fit
    )
}
