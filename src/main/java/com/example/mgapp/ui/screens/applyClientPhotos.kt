/*
 * Writes the loaded client photo URIs into their state first, and only then clears the
 * client-photo loading flag.
 */
package com.example.mgapp.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState

fun applyClientPhotos(
    photos: List<Uri>,
    photoUrisState: MutableState<List<Uri>>,
    isLoadingClientPhotosState: MutableState<Boolean>
) {
    writePhotoUris(photoUrisState, photos)
    clearPhotoLoading(isLoadingClientPhotosState)
}
