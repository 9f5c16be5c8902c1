/*
 * Room DAO over the invoices table: insert, update and delete by whole entity, plus reads filtered
 * by client, email, status, request, number or paid date. The list queries order newest first by
 * createdAt, except the paid-invoice query. No method is suspend or returns a flow, so each call
 * blocks its thread.
 */
package com.example.mgapp.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface InvoiceDao {
    @Insert
    fun insert(invoice: InvoiceEntity): Long

    @Update
    fun update(invoice: InvoiceEntity)

    @Delete
    fun delete(invoice: InvoiceEntity)

    @Query("SELECT * FROM invoices ORDER BY createdAt DESC")
    fun getAll(): List<InvoiceEntity>

    @Query("SELECT * FROM invoices WHERE id = :id")
    fun getById(id: Long): InvoiceEntity?

    @Query("SELECT * FROM invoices WHERE clientId = :clientId ORDER BY createdAt DESC")
    fun getByClientId(clientId: Long): List<InvoiceEntity>

    @Query("SELECT * FROM invoices WHERE status = :status ORDER BY createdAt DESC")
    fun getByStatus(status: String): List<InvoiceEntity>

    /**
     * LIMIT 1 yields a single invoice even when several share the request, and with no ORDER BY
     * which one is returned is not fixed.
     */
    @Query("SELECT * FROM invoices WHERE requestId = :requestId LIMIT 1")
    fun getByRequestId(requestId: Long): InvoiceEntity?

    @Query("SELECT * FROM invoices WHERE invoiceNumber = :invoiceNumber LIMIT 1")
    fun getByInvoiceNumber(invoiceNumber: String): InvoiceEntity?

    @Query("SELECT invoiceNumber FROM invoices WHERE invoiceNumber LIKE 'AFE-' || :year || '-%' ORDER BY invoiceNumber DESC LIMIT 1")
    fun getLastInvoiceNumberForYear(year: String): String?

    @Query("SELECT * FROM invoices WHERE clientId = :clientId OR (clientEmail != '' AND clientEmail = :clientEmail) ORDER BY createdAt DESC")
    fun getByClientIdOrEmail(clientId: Long, clientEmail: String): List<InvoiceEntity>

    /**
     * The clientEmail != '' test makes an empty argument match nothing, rather than every invoice
     * saved without an email.
     */
    @Query("SELECT * FROM invoices WHERE clientEmail = :clientEmail AND clientEmail != '' ORDER BY createdAt DESC")
    fun getByClientEmail(clientEmail: String): List<InvoiceEntity>

    @Query("DELETE FROM invoices")
    fun deleteAll()

    /**
     * Both bounds are inclusive and are matched against updatedAt, the last-change time, not
     * createdAt; results run oldest first.
     */
    @Query("SELECT * FROM invoices WHERE status = 'pagada' AND updatedAt >= :startMs AND updatedAt <= :endMs ORDER BY updatedAt ASC")
    fun getPaidInvoicesUpdatedBetween(startMs: Long, endMs: Long): List<InvoiceEntity>
}
