package com.example.mgapp.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Sistema de espaciado consistente para toda la app
 * Ritmo moderno de 4dp
 */
object AppSpacing {
    /**
     * Each step is a multiple of 4dp. New values should stay on that grid.
     */
    val xs: Dp = 4.dp
    val sm: Dp = 8.dp
    val md: Dp = 16.dp
    val lg: Dp = 24.dp
    val xl: Dp = 32.dp
}
