package com.example.mgapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.navigation.NavController
import com.example.mgapp.ui.components.AppShapes

/** Barra superior de las pantallas con vuelta atrás: título, flecha atrás, acciones y colores primarios. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BackTopBar(title: String, navController: NavController, actions: @Composable RowScope.() -> Unit = {}) {
    TopAppBar(
        title = { Text(title) },
        navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Default.ArrowBack, contentDescription = null) } },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.primary,
            titleContentColor = MaterialTheme.colorScheme.onPrimary,
            navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
            actionIconContentColor = MaterialTheme.colorScheme.onPrimary
        )
    )
}

/** Campo de una línea de los formularios del administrador, sobre un estado de la pantalla. */
@Composable
internal fun AdminFormField(label: String, state: MutableState<String>, keyboardType: KeyboardType = KeyboardType.Text) {
    OutlinedTextField(
        value = state.value, onValueChange = { state.value = it }, modifier = Modifier.fillMaxWidth(), shape = AppShapes.input,
        singleLine = true, label = { Text(label) }, keyboardOptions = KeyboardOptions(keyboardType = keyboardType)
    )
}

/** Nombre visible del estado de un servicio. */
internal fun adminStatusLabel(status: String): String = when (status) {
    "pendiente" -> "Pendiente"
    "en_ruta" -> "En ruta"
    "en_proceso" -> "En proceso"
    "completada" -> "Completada"
    "en_turno" -> "En turno"
    else -> status
}
