package com.example.mgapp.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState

// ============ Manejo de URIs de fotos de trabajos ============
fun updateWorkPhotoUris(
    workPhotos: List<Uri>,
    workPhotoUrisState: MutableState<List<Uri>>
) {
    // Evita reasignar si no hay cambios reales
    val currentValue = getWorkPhotoUris(workPhotoUrisState)
    // List equality compares URIs in order, so an identical list skips the write.
    if (currentValue != workPhotos) {
        setWorkPhotoUris(workPhotoUrisState, workPhotos)
    }
}
