/*
 * Defines shared rounded-corner shapes so components use matching radii: small, input and icon all
 * use 10 dp, buttons 12, cards 14 and large cards 18.
 */
package com.example.mgapp.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * Redondeos coherentes en toda la app
 */
object AppShapes {
    val button = RoundedCornerShape(12.dp)
    val small = RoundedCornerShape(10.dp)
    val card = RoundedCornerShape(14.dp)
    val cardLarge = RoundedCornerShape(18.dp)
    val input = RoundedCornerShape(10.dp)
    val icon = RoundedCornerShape(10.dp)
}
