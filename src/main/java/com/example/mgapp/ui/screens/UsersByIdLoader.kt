package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.UserEntity

/**
 * Task that loads multiple users from the database by their IDs.
 * Returns UserEntity objects for the given technician IDs.
 */
internal data class UsersByIdLoader(
    val techIds: Set<Long>,
    val database: AppDatabase
) { fun run(): Map<Long, UserEntity> =
    techIds.associateWith { techId -> database.userDao().getById(techId) }
        .filterValues { it != null }
        .mapValues { it.value!! }
}
