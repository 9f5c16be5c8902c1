package com.example.mgapp.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState

// Helper que aplica las fotos descargadas a los estados de la pantalla
// y cierra el estado de carga.
fun applyLoadedPhotos(
    photos: List<Uri>,
    workPhotos: List<Uri>,
    photoUrisState: MutableState<List<Uri>>,
    workPhotoUrisState: MutableState<List<Uri>>,
    isLoadingClientPhotos: MutableState<Boolean>
) {
    photoUrisState.value = photos
    workPhotoUrisState.value = workPhotos
    // The loading flag is cleared last, after both lists are in place.
    isLoadingClientPhotos.value = false
}
