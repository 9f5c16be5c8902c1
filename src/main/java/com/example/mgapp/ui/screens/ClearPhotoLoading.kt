package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

// Helper que cierra el estado de carga de fotos si la descarga falla.
fun clearPhotoLoading(
    isLoadingClientPhotos: MutableState<Boolean>
) {
    // The photo lists keep their previous values; only the flag is reset.
    isLoadingClientPhotos.value = false
}
