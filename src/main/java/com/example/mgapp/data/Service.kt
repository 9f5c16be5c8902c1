package com.example.mgapp.data

import androidx.compose.ui.graphics.vector.ImageVector

/** Un servicio de la empresa mostrado en la pantalla pública de servicios. */
data class Service(
    val id: String,
    val title: String,
    val description: String,
    val icon: ImageVector
)
