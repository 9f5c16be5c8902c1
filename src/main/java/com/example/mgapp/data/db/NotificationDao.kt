/*
 * Room DAO for client notifications: inserts rows, lists one client's notifications newest first,
 * either all or only unread ones, and updates or clears them.
 */
package com.example.mgapp.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface NotificationDao {
    @Insert
    fun insert(notification: NotificationEntity): Long

    @Query("SELECT * FROM notifications WHERE clientId = :clientId ORDER BY createdAt DESC")
    fun getByClientId(clientId: Long): List<NotificationEntity>

    @Query("SELECT * FROM notifications WHERE clientId = :clientId AND isRead = 0 ORDER BY createdAt DESC")
    fun getUnreadByClientId(clientId: Long): List<NotificationEntity>

    /**
     * Sets only the read flag of the matching row; an unknown id changes nothing.
     */
    @Query("UPDATE notifications SET isRead = 1 WHERE id = :id")
    fun markAsRead(id: Long)

    @Query("DELETE FROM notifications")
    fun deleteAll()

    @Update
    fun update(notification: NotificationEntity)
}
