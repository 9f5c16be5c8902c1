package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.navigation.NavController
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.UserEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Valida y persiste el cliente nuevo; notifica con snackbar y navega al volver.
 */
internal suspend fun saveCliente(
    database: AppDatabase,
    email: String,
    name: String,
    phone: String,
    altPhone: String,
    document: String,
    address: String,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    navController: NavController
) {
    // Si ya existe un usuario con este correo, se rechaza la operación.
    val existing = database.userDao().getByEmail(email)

    if (existing != null) {
        withContext(Dispatchers.Main) {
            showEmailTakenSnackbar(snackbarHostState)
        }
        return
    }

    val user = UserEntity(
        nombre = name,
        email = email,
        telefono = phone,
        telefono2 = altPhone,
        dni = document,
        direccion = address,
        contraseña = phone, // La contraseña inicial es el número de trabajo.
        rol = "cliente"
    )

    val id = database.userDao().insert(user)

    // Se agrega el ID generado
    val savedUser = user.copy(id = id)

    withContext(Dispatchers.Main) {
        showClienteCreatedAndPopBack(snackbarHostState, navController)
    }

    // Tarea en segundo plano con el usuario guardado.
    scope.launch(Dispatchers.IO) {
        pushUserSafely(database, savedUser)
    }
}
