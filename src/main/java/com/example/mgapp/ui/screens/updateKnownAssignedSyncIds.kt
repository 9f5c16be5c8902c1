/*
 * Replaces the known set with the distinct non-null syncIds of the given requests; requests
 * without one are skipped.
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.DesatascosRequestEntity

suspend fun updateKnownAssignedSyncIds(list: List<DesatascosRequestEntity>, knownAssignedSyncIds: androidx.compose.runtime.MutableState<Set<String>>) {
    knownAssignedSyncIds.value = list.mapNotNull { it.syncId }.toSet()
}
