/*
 * Provides a click modifier that runs onClick without any visual press indication.
 */
package com.example.mgapp.util

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** clickable sin efecto ripple */
@Composable
fun Modifier.clickableNoRipple(onClick: () -> Unit): Modifier {
    // remember keeps one interaction source across recompositions of the caller.
    val src = remember { MutableInteractionSource() }
    return this.clickable(
        interactionSource = src,
        indication = null,
        onClick = onClick
    )
}
