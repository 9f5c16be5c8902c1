/*
 * Defines the app's single Room database: nine entity tables, one DAO accessor per table, and a
 * chain of schema migrations from version 1 up to 29. getInstance lazily builds one shared
 * instance with double-checked locking and registers every migration. When Room first opens an
 * installed database at an older version, it upgrades the database one step at a time. Most
 * column-adding steps wrap each ALTER TABLE in a try/catch that swallows only SQLite's
 * duplicate-column error, so the step can run again over columns that already exist.
 * Table-creating steps use CREATE TABLE IF NOT EXISTS for the same reason, and three steps also
 * backfill new columns with UPDATE statements.
 */
package com.example.mgapp.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * version must equal the end of the last migration (28 → 29). If it is raised, a matching
 * Migration has to be added both as a property below and to addMigrations. No destructive fallback
 * is configured, so without that step Room will not open existing databases. exportSchema = false
 * means Room generates no schema file to compare these hand-written statements against.
 */
@Database(
    entities = [
        UserEntity::class,
        DesatascosRequestEntity::class,
        NotificationEntity::class,
        InvoiceEntity::class,
        PendingActionEntity::class,
        EmailLogEntity::class,
        PresupuestoEntity::class,
        TechnicianShiftEntity::class,
        TechnicianShiftHistoryEntity::class
    ],
    version = 29,
    exportSchema = false
)
/**
 * Room generates the concrete subclass. After migrating, it checks the resulting tables against
 * the entity classes listed above, so each migration's column names, types and NOT NULL flags must
 * match the corresponding entity.
 */
abstract class AppDatabase : RoomDatabase() {
    /**
     * Each accessor returns a Room-generated DAO bound to this database instance, so all DAOs
     * share its connection and transactions.
     */
    abstract fun userDao(): UserDao
    abstract fun desatascosRequestDao(): DesatascosRequestDao
    abstract fun notificationDao(): NotificationDao
    abstract fun invoiceDao(): InvoiceDao
    abstract fun pendingActionDao(): PendingActionDao
    abstract fun emailLogDao(): EmailLogDao
    abstract fun presupuestoDao(): PresupuestoDao
    abstract fun technicianShiftDao(): TechnicianShiftDao
    abstract fun technicianShiftHistoryDao(): TechnicianShiftHistoryDao

    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null
        /**
         * Changing this name would make Room create a fresh database file at the current version
         * instead of migrating the existing file.
         */
        private const val DB_NAME = "mgapp.db"

        /** Migration v1 → v2: add the new desatascos_requests table. */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            // The table starts with no indexes; lookups on clientId, status and the other queried
            // columns are only indexed by the 27 → 28 step.
            override fun migrate(db: SupportSQLiteDatabase) {
                // IF NOT EXISTS makes a re-run a no-op. It also means a table that already exists
                // with different columns is left as it is, and would then fail Room's schema
                // check.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS desatascos_requests (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    clientId INTEGER NOT NULL,
    clientName TEXT NOT NULL,
    clientEmail TEXT NOT NULL,
    clientPhone TEXT NOT NULL,
    selectedTypes TEXT NOT NULL,
    address TEXT NOT NULL,
    photoUris TEXT NOT NULL,
    status TEXT NOT NULL,
    createdAt INTEGER NOT NULL,
    notes TEXT NOT NULL
)"""
                )
            }
        }

        /** Migration v2 → v3: add notifications table. */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            // requestId and clientId are plain INTEGER columns with no FOREIGN KEY clause, so
            // SQLite does not check that the referenced request or client row exists.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS notifications (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    clientId INTEGER NOT NULL,
    requestId INTEGER NOT NULL,
    title TEXT NOT NULL,
    message TEXT NOT NULL,
    type TEXT NOT NULL,
    isRead INTEGER NOT NULL,
    createdAt INTEGER NOT NULL
)"""
                )
            }
        }

        /** Migration v3 → v4: add workPhotoUris to desatascos_requests. */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            // This step and 5 → 6 run their ALTER statements without the duplicate-column catch
            // used from 6 → 7 onward. Any error here, including an already existing column,
            // therefore propagates out of migrate and stops the upgrade.
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite accepts ADD COLUMN with NOT NULL only when a non-null DEFAULT is given.
                // Every existing request row receives the empty string here.
                db.execSQL(
                    "ALTER TABLE desatascos_requests ADD COLUMN workPhotoUris TEXT NOT NULL DEFAULT ''"
                )
            }
        }

        /** Migration v4 → v5: add invoices table. */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            // amount is a REAL, floating-point column; the base/IGIC split added in 8 → 9 is first
            // filled from it.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS invoices (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    requestId INTEGER NOT NULL,
    clientId INTEGER NOT NULL,
    clientName TEXT NOT NULL,
    clientEmail TEXT NOT NULL,
    invoiceNumber TEXT NOT NULL,
    amount REAL NOT NULL,
    description TEXT NOT NULL,
    paymentMethod TEXT NOT NULL,
    bankAccount TEXT NOT NULL,
    status TEXT NOT NULL,
    createdAt INTEGER NOT NULL,
    notes TEXT NOT NULL
)"""
                )
            }
        }

        /** Migration v5 → v6: add startTime and endTime to desatascos_requests. */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            // SQLite's ALTER TABLE adds one column per statement, hence the two calls; existing
            // rows get 0 in both startTime and endTime.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "ALTER TABLE desatascos_requests ADD COLUMN startTime INTEGER NOT NULL DEFAULT 0"
                )
                db.execSQL(
                    "ALTER TABLE desatascos_requests ADD COLUMN endTime INTEGER NOT NULL DEFAULT 0"
                )
            }
        }

        /** Migration v6 → v7: add DNI to users and clientDni to invoices. */
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // duplicate column is swallowed so migration is idempotent
                try {
                    db.execSQL("ALTER TABLE users ADD COLUMN dni TEXT NOT NULL DEFAULT ''")
                } catch (e: Exception) {
                    // e.message can be null, so the elvis turns it into an empty string that never
                    // matches. The match is case-insensitive on SQLite's "duplicate column"
                    // wording, and every other failure is rethrown, so the upgrade still aborts on
                    // real errors.
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
                // Each column has its own guard, so a database that already has users.dni but not
                // invoices.clientDni still gets the second column.
                try {
                    db.execSQL("ALTER TABLE invoices ADD COLUMN clientDni TEXT NOT NULL DEFAULT ''")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
            }
        }

        /** Migration v7 → v8: add assignedTechnicianId to desatascos_requests. */
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            // Existing requests get assignedTechnicianId 0; the 27 → 28 step later indexes this
            // column as index_dr_assignedTech.
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL("ALTER TABLE desatascos_requests ADD COLUMN assignedTechnicianId INTEGER NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
            }
        }

        /** Migration v8 → v9: add amountBase + igicAmount to invoices; backfill from amount. */
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            // The backfill UPDATE has no WHERE clause, so it rewrites every invoice each time the
            // step runs. Example: an invoice with amount 121.0 ends with amountBase 121.0 and
            // igicAmount 0.0, so base plus IGIC still equals the old amount.
            override fun migrate(db: SupportSQLiteDatabase) {
                // Add columns with safe DEFAULT 0 so NOT NULL constraint passes on SQLite
                try {
                    db.execSQL("ALTER TABLE invoices ADD COLUMN amountBase REAL NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
                try {
                    db.execSQL("ALTER TABLE invoices ADD COLUMN igicAmount REAL NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
                // Backfill: existing invoices keep their stored amount as base; IGIC = 0
                db.execSQL("UPDATE invoices SET amountBase = amount, igicAmount = 0")
            }
        }

        /** Migration v10 → v11: add latitude/longitude to desatascos_requests. */
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            // Each coordinate gets its own guarded ALTER, so if latitude already exists the step
            // still goes on to add longitude. Rows created before this step hold 0.0 in both.
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL("ALTER TABLE desatascos_requests ADD COLUMN latitude REAL NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
                try {
                    db.execSQL("ALTER TABLE desatascos_requests ADD COLUMN longitude REAL NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
            }
        }

        /** Migration v11 → v12: add technician GPS tracking fields. */
        private val MIGRATION_11_12 = object : Migration(11, 12) {
            // Adds three per-request technician location fields, all starting at 0 for existing
            // rows. The 25 → 26 step later adds columns with the same names and types to
            // technician_shifts.
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL("ALTER TABLE desatascos_requests ADD COLUMN technicianLat REAL NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
                try {
                    db.execSQL("ALTER TABLE desatascos_requests ADD COLUMN technicianLng REAL NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
                try {
                    db.execSQL("ALTER TABLE desatascos_requests ADD COLUMN technicianLocationUpdatedAt INTEGER NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
            }
        }

        /** Migration v12 → v13: add updatedAt to invoices. */
        private val MIGRATION_12_13 = object : Migration(12, 13) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL("ALTER TABLE invoices ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
                // The WHERE clause fills only rows still at 0, so a re-run keeps timestamps set
                // since the first pass. Example: createdAt 5000 with updatedAt 0 becomes updatedAt
                // 5000, while a row already at 7000 is untouched.
                db.execSQL("UPDATE invoices SET updatedAt = createdAt WHERE updatedAt = 0")
            }
        }

        /** Migration v13 → v14: add direccion to users. */
        private val MIGRATION_13_14 = object : Migration(13, 14) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // Existing users get an empty direccion rather than NULL, because the column
                    // is NOT NULL with an empty-string default.
                    db.execSQL("ALTER TABLE users ADD COLUMN direccion TEXT NOT NULL DEFAULT ''")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
            }
        }

        /** Migration v14 → v15: add presupuestos table. */
        private val MIGRATION_14_15 = object : Migration(14, 15) {
            // Unlike the earlier CREATE statements, the last two columns carry DEFAULTs, so an
            // INSERT that omits them stores 0 and the empty string.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS presupuestos (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    clientId INTEGER NOT NULL,
    clientName TEXT NOT NULL,
    clientEmail TEXT NOT NULL,
    clientPhone TEXT NOT NULL,
    clientAddress TEXT NOT NULL,
    description TEXT NOT NULL,
    amount REAL NOT NULL,
    status TEXT NOT NULL,
    createdAt INTEGER NOT NULL,
    createdByTechnicianId INTEGER NOT NULL DEFAULT 0,
    createdByUserName TEXT NOT NULL DEFAULT ''
)"""
                )
            }
        }

        /** Migration v15 → v16: add amountBase + igicAmount to presupuestos. */
        private val MIGRATION_15_16 = object : Migration(15, 16) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL("ALTER TABLE presupuestos ADD COLUMN amountBase REAL NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
                try {
                    db.execSQL("ALTER TABLE presupuestos ADD COLUMN igicAmount REAL NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
                // Uses the same unconditional backfill as 8 → 9, applied to every presupuesto on
                // each run. Example: amount 50.0 becomes amountBase 50.0 and igicAmount 0.0.
                db.execSQL("UPDATE presupuestos SET amountBase = amount, igicAmount = 0")
            }
        }

        /** Migration v16 → v17: add signatureUri to presupuestos. */
        private val MIGRATION_16_17 = object : Migration(16, 17) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // Existing presupuestos get an empty signatureUri string.
                    db.execSQL("ALTER TABLE presupuestos ADD COLUMN signatureUri TEXT NOT NULL DEFAULT ''")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
            }
        }

        /** Migration v17 → v18: add presupuestoId to desatascos_requests. */
        private val MIGRATION_17_18 = object : Migration(17, 18) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // Existing requests get presupuestoId 0, the column's default.
                    db.execSQL("ALTER TABLE desatascos_requests ADD COLUMN presupuestoId INTEGER NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
            }
        }

        /** Migration v18 → v19: add telefono2 to users. */
        private val MIGRATION_18_19 = object : Migration(18, 19) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // The new phone column defaults to the empty string for every existing user.
                    db.execSQL("ALTER TABLE users ADD COLUMN telefono2 TEXT NOT NULL DEFAULT ''")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
            }
        }

        /** Migration v19 → v20: add technician_shifts table. */
        private val MIGRATION_19_20 = object : Migration(19, 20) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // technicianId is the primary key without AUTOINCREMENT, so the table holds at
                // most one row per technician, carrying that technician's current shift state.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS technician_shifts (
    technicianId INTEGER PRIMARY KEY NOT NULL,
    isOnShift INTEGER NOT NULL DEFAULT 0,
    updatedAt INTEGER NOT NULL DEFAULT 0
)"""
                )
            }
        }

        /** Migration v20 → v21: add shiftStartedAt + shiftEndedAt to technician_shifts. */
        private val MIGRATION_20_21 = object : Migration(20, 21) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // Both shift timestamps start at 0 on existing rows; like the earlier steps,
                    // each column is guarded separately so a partial earlier run can be completed.
                    db.execSQL("ALTER TABLE technician_shifts ADD COLUMN shiftStartedAt INTEGER NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
                try {
                    db.execSQL("ALTER TABLE technician_shifts ADD COLUMN shiftEndedAt INTEGER NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
            }
        }

        /** Migration v21 → v22: add pending_actions table. */
        private val MIGRATION_21_22 = object : Migration(21, 22) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // createdAt and retryCount default to 0, so a row can be inserted with only type
                // and payload. The table does not constrain payload's TEXT format.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS pending_actions (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    type TEXT NOT NULL,
    payload TEXT NOT NULL,
    createdAt INTEGER NOT NULL DEFAULT 0,
    retryCount INTEGER NOT NULL DEFAULT 0
)"""
                )
            }
        }

        /** Migration v22 → v23: add syncId to desatascos_requests. */
        private val MIGRATION_22_23 = object : Migration(22, 23) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // This is the only column added without NOT NULL or DEFAULT, so existing
                    // requests get a NULL syncId. The 27 → 28 step indexes it as index_dr_syncId.
                    db.execSQL("ALTER TABLE desatascos_requests ADD COLUMN syncId TEXT")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
            }
        }

        /** Migration v23 → v24: add email_logs table. */
        private val MIGRATION_23_24 = object : Migration(23, 24) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // status defaults to the literal 'sent' and errorMessage to the empty string, so a
                // row that supplies neither records a send with no error.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS email_logs (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    type TEXT NOT NULL,
    recipientEmail TEXT NOT NULL,
    recipientName TEXT NOT NULL,
    subject TEXT NOT NULL,
    documentId INTEGER NOT NULL,
    documentNumber TEXT NOT NULL,
    amount REAL NOT NULL DEFAULT 0,
    sentBy TEXT NOT NULL DEFAULT '',
    sentAt INTEGER NOT NULL,
    status TEXT NOT NULL DEFAULT 'sent',
    errorMessage TEXT NOT NULL DEFAULT ''
)"""
                )
            }
        }

        /** Migration v24 → v25: add technician_shift_history table. */
        private val MIGRATION_24_25 = object : Migration(24, 25) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // syncId is nullable, matching desatascos_requests.syncId. shiftStartedAt and
                // shiftEndedAt have no DEFAULT, so every insert must supply both.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS technician_shift_history (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    technicianId INTEGER NOT NULL,
    technicianName TEXT NOT NULL,
    technicianEmail TEXT NOT NULL,
    shiftStartedAt INTEGER NOT NULL,
    shiftEndedAt INTEGER NOT NULL,
    syncId TEXT
)"""
                )
            }
        }

        /** Migration v25 → v26: add technicianLat/Lng/UpdatedAt to technician_shifts. */
        private val MIGRATION_25_26 = object : Migration(25, 26) {
            // Mirrors the per-request location columns from 11 → 12, here on the
            // one-row-per-technician shift table, with each column starting at 0.
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL("ALTER TABLE technician_shifts ADD COLUMN technicianLat REAL NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
                try {
                    db.execSQL("ALTER TABLE technician_shifts ADD COLUMN technicianLng REAL NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
                try {
                    db.execSQL("ALTER TABLE technician_shifts ADD COLUMN technicianLocationUpdatedAt INTEGER NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
            }
        }

        /** Migration v26 → v27: add scheduledDateTime to desatascos_requests. */
        private val MIGRATION_26_27 = object : Migration(26, 27) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // Existing requests get scheduledDateTime 0, the column's default.
                    db.execSQL("ALTER TABLE desatascos_requests ADD COLUMN scheduledDateTime INTEGER NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
            }
        }

        /** Migration v27 → v28: add indexes on queried columns. */
        private val MIGRATION_27_28 = object : Migration(27, 28) {
            // CREATE INDEX IF NOT EXISTS is a no-op when the index already exists, so no try/catch
            // is needed. Every named column must exist already, which holds once the earlier steps
            // have run. The notifications index on (clientId, isRead) can serve queries filtering
            // on clientId alone or on both columns, but not on isRead alone.
            override fun migrate(db: SupportSQLiteDatabase) {
                // users
                db.execSQL("CREATE INDEX IF NOT EXISTS index_users_rol ON users(rol)")
                // desatascos_requests
                db.execSQL("CREATE INDEX IF NOT EXISTS index_dr_clientId ON desatascos_requests(clientId)")
                // Each single-column index speeds WHERE and ORDER BY on that column, at the cost
                // of extra work on every insert and update of the table.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_dr_status ON desatascos_requests(status)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_dr_assignedTech ON desatascos_requests(assignedTechnicianId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_dr_createdAt ON desatascos_requests(createdAt)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_dr_syncId ON desatascos_requests(syncId)")
                // invoices
                db.execSQL("CREATE INDEX IF NOT EXISTS index_inv_clientId ON invoices(clientId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_inv_clientEmail ON invoices(clientEmail)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_inv_status ON invoices(status)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_inv_requestId ON invoices(requestId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_inv_createdAt ON invoices(createdAt)")
                // This index depends on invoices.updatedAt, which exists only from the 12 → 13
                // step on.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_inv_updatedAt ON invoices(updatedAt)")
                // presupuestos
                db.execSQL("CREATE INDEX IF NOT EXISTS index_pres_clientId ON presupuestos(clientId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_pres_clientEmail ON presupuestos(clientEmail)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_pres_createdByTech ON presupuestos(createdByTechnicianId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_pres_createdAt ON presupuestos(createdAt)")
                // notifications
                db.execSQL("CREATE INDEX IF NOT EXISTS index_not_clientId_isRead ON notifications(clientId, isRead)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_not_createdAt ON notifications(createdAt)")
            }
        }

        /** Migration v28 → v29: add clientSignatureUri + technicianSignatureUri to desatascos_requests. */
        private val MIGRATION_28_29 = object : Migration(28, 29) {
            // Both signature columns default to empty strings, and each has its own
            // duplicate-column guard.
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL("ALTER TABLE desatascos_requests ADD COLUMN clientSignatureUri TEXT NOT NULL DEFAULT ''")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
                try {
                    db.execSQL("ALTER TABLE desatascos_requests ADD COLUMN technicianSignatureUri TEXT NOT NULL DEFAULT ''")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
            }
        }

        /**
         * Double-checked locking: the first unlocked read returns an existing instance without
         * taking the lock. The second read inside synchronized stops two threads that both saw
         * null from each building a database. build() does not open the file, so the registered
         * migrations run later, on first database access.
         */
        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // applicationContext keeps the singleton from holding on to the caller's Activity
                // or Service. Room chooses the migration path by each Migration's start and end
                // versions, not by the order in this list. also { INSTANCE = it } stores the
                // instance before the lock is released.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    DB_NAME
                )
                    .addMigrations(
                        MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4,
                        MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7,
                        MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10,
                        MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_13,
                        MIGRATION_13_14, MIGRATION_14_15, MIGRATION_15_16,
                        MIGRATION_16_17, MIGRATION_17_18, MIGRATION_18_19,
                        MIGRATION_19_20, MIGRATION_20_21, MIGRATION_21_22,
                        MIGRATION_22_23, MIGRATION_23_24, MIGRATION_24_25,
                        MIGRATION_25_26, MIGRATION_26_27, MIGRATION_27_28,
                        MIGRATION_28_29
                    )
                    .build()
                    .also { INSTANCE = it }
            }

        /** Migration v9 → v10: add createdByTechnicianId + createdByTechnicianName to invoices. */
        private val MIGRATION_9_10 = object : Migration(9, 10) {
            // Although declared after getInstance, this property is already initialized when
            // getInstance reads it. The companion object runs all its property initializers before
            // any of its functions can be called from outside.
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL("ALTER TABLE invoices ADD COLUMN createdByTechnicianId INTEGER NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
                // A separate guard lets createdByTechnicianName be added even when
                // createdByTechnicianId already exists; existing invoices get 0 and the empty
                // string.
                try {
                    db.execSQL("ALTER TABLE invoices ADD COLUMN createdByTechnicianName TEXT NOT NULL DEFAULT ''")
                } catch (e: Exception) {
                    if (!(e.message ?: "").contains("duplicate column", ignoreCase = true)) throw e
                }
            }
        }
    }
}
