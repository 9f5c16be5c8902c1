/*
 * Room access for the users table: insert, update and delete rows, look up by email, id or role,
 * list everyone, and bulk-delete.
 */
package com.example.mgapp.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface UserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: UserEntity): Long

    /**
     * Exact email match. getByEmailIgnoreCase compares both sides in lower case instead.
     */
    @Query("SELECT * FROM users WHERE email = :email LIMIT 1")
    fun getByEmail(email: String): UserEntity?

    @Query("SELECT * FROM users WHERE LOWER(email) = LOWER(:email) LIMIT 1")
    fun getByEmailIgnoreCase(email: String): UserEntity?

    @Query("SELECT * FROM users WHERE id = :id LIMIT 1")
    fun getById(id: Long): UserEntity?

    @Query("SELECT * FROM users WHERE rol = :rol ORDER BY nombre ASC")
    fun getByRole(rol: String): List<UserEntity>

    /**
     * rol is sorted descending as text, then nombre ascending within each role.
     */
    @Query("SELECT * FROM users ORDER BY rol DESC, nombre ASC")
    fun getAll(): List<UserEntity>

    /**
     * Removes every user with that role. deleteAll clears the whole table.
     */
    @Query("DELETE FROM users WHERE rol = :rol")
    fun deleteByRole(rol: String)

    @Query("DELETE FROM users")
    fun deleteAll()

    @Update
    fun update(user: UserEntity)

    @Delete
    fun delete(user: UserEntity)
}
