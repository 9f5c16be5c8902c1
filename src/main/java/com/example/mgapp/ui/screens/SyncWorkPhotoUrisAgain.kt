/*
 * Writes the work photo list into state only on a content change, skipping redundant
 * recompositions.
 */
package com.example.mgapp.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState

private fun syncWorkPhotoUrisAgain(workPhotos: List<Uri>, workPhotoUrisState: MutableState<List<Uri>>) {
    if (workPhotoUrisState.value != workPhotos) {
        workPhotoUrisState.value = workPhotos
    }
}
