/*
 * Room data-access interface for the email_logs table. An insert returns the generated row id, and
 * reads return logs newest-first by sentAt, filtered by recipient, document or type.
 */
package com.example.mgapp.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface EmailLogDao {
    @Insert
    fun insert(emailLog: EmailLogEntity): Long

    @Delete
    fun delete(emailLog: EmailLogEntity)

    @Query("SELECT * FROM email_logs ORDER BY sentAt DESC")
    fun getAll(): List<EmailLogEntity>

    @Query("SELECT * FROM email_logs WHERE recipientEmail = :email ORDER BY sentAt DESC")
    fun getByRecipientEmail(email: String): List<EmailLogEntity>

    /**
     * Matches on both documentId and type, so the same id may be logged under several types; only
     * the latest send is returned, or null if none exists.
     */
    @Query("SELECT * FROM email_logs WHERE documentId = :documentId AND type = :type ORDER BY sentAt DESC LIMIT 1")
    fun getByDocumentId(documentId: Long, type: String): EmailLogEntity?

    @Query("SELECT * FROM email_logs WHERE type = :type ORDER BY sentAt DESC")
    fun getByType(type: String): List<EmailLogEntity>

    @Query("DELETE FROM email_logs")
    fun deleteAll()
}
