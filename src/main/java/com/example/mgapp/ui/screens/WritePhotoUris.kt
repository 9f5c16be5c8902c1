package com.example.mgapp.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState

/** Replaces the client photos shown for the request. */
internal fun writePhotoUris(state: MutableState<List<Uri>>, value: List<Uri>) {
    state.value = value
}
