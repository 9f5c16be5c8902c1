/*
 * Room entity storing one row per email logged in email_logs, tied to a document by id and number,
 * with sentAt defaulting to creation time and status to "sent".
 */
package com.example.mgapp.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "email_logs")
data class EmailLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val type: String,
    val recipientEmail: String,
    val recipientName: String,
    val subject: String,
    val documentId: Long,
    val documentNumber: String,
    val amount: Double = 0.0,
    val sentBy: String = "",
    val sentAt: Long = System.currentTimeMillis(),
    val status: String = "sent",
    val errorMessage: String = ""
)
