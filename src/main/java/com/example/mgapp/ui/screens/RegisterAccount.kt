/*
 * Creates a client account. It stops on an email that is already stored, otherwise inserts a user
 * with role "cliente", runs the account-created UI step on Main, then queues the activation email
 * on IO. It must run inside a coroutine; DAO calls use the caller's dispatcher.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.UserEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun registerAccount(
    db: AppDatabase,
    nombre: String,
    email: String,
    contrasena: String,
    confirmacion: String,
    documento: String,
    direccion: String,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    navController: NavController,
    showActivationDialog: MutableState<Boolean>,
    activationEmailForDialog: MutableState<String>,
    context: Context
) {
    val dao = db.userDao()
    // Si el email ya existe, mostrar mensaje claro y no continuar
    val existingByEmail = dao.getByEmail(email)
    // When the email already exists, nothing is inserted, and neither the activation dialog nor
    // navigation runs.
    if (existingByEmail != null) {
        withContext(Dispatchers.Main) {
            showEmailTakenSnackbar(snackbarHostState)
        }
        return
    }

    val user = UserEntity(
        nombre = nombre,
        email = email,
        telefono = "",
        contraseña = contrasena,
        dni = documento,
        direccion = direccion,
        rol = "cliente"
    )
    val insertedId = dao.insert(user)
    // The copy carries the generated row id, so the background email job sees the stored user.
    val inserted = user.copy(id = insertedId)

    withContext(Dispatchers.Main) {
        accountCreatedAction(snackbarHostState, email, navController, showActivationDialog, activationEmailForDialog)
    }

    // Guardado en segundo plano, no bloqueante
    scope.launch(Dispatchers.IO) {
        // This job is not awaited, so registerAccount returns before the activation email is
        // queued.
        queueActivationEmail(db, inserted, context, email)
    }
}
