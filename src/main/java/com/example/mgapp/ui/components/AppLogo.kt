package com.example.mgapp.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.mgapp.R

/**
 * Logo de la app usando la imagen del logo
 */
@Composable
fun AppLogo(
    modifier: Modifier = Modifier,
    height: Dp = 96.dp,
    contentScale: ContentScale = ContentScale.Fit
) {
    // The Box fills the width so the narrower, capped image is centred instead of sitting at the
    // start.
    Box(
        modifier = modifier
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // Width fills the box up to 260dp, and aspectRatio(2f) sets the height to half of that
        // width. At 400dp wide the image is 260 × 130dp; at 200dp it is 200 × 100dp.
        Image(
            painter = painterResource(id = R.drawable.app_logo_image),
            contentDescription = "Logo Ejemplo Hogar - Desatascos y Reformas",
            modifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 260.dp)
                .aspectRatio(2f), // El alto lo da la proporción, no el parámetro height
            contentScale = contentScale
        )
    }
}

/**
 * Logo de la app más pequeño, para usar en barras de navegación o headers
 */
@Composable
fun AppLogoSmall(
    modifier: Modifier = Modifier,
    size: Dp = 40.dp
) {
    // ContentScale.Fit scales the logo into the square without cropping.
    Image(
        painter = painterResource(id = R.drawable.app_logo_image),
        contentDescription = "Logo Ejemplo Hogar",
        modifier = modifier.size(size),
        contentScale = ContentScale.Fit
    )
}

/**
 * Logo con padding vertical para usar en secciones
 */
@Composable
fun AppLogoWithPadding(
    modifier: Modifier = Modifier,
    height: Dp = 96.dp,
    verticalPadding: Dp = 16.dp
) {
    // Padding comes before AppLogo's fillMaxWidth, so it sits outside the logo's box.
    AppLogo(
        modifier = modifier.padding(vertical = verticalPadding),
        height = height
    )
}
