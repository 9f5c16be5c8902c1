/*
 * Room table of app users with contact fields, a password column and a role string that defaults
 * to "cliente". rol is indexed for role queries.
 */
package com.example.mgapp.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "users", indices = [Index(value = ["rol"], name = "index_users_rol")])
data class UserEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val nombre: String,
    val email: String,
    val telefono: String,
    val telefono2: String = "",
    val dni: String = "",
    val direccion: String = "",
    val contraseña: String,
    val rol: String = "cliente"
)
