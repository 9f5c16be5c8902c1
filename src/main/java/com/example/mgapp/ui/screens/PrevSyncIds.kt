/*
 * Gathers the distinct, non-null sync ids of the requests currently held in the assigned list into
 * a set.
 */
package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.DesatascosRequestEntity
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.collectPrevSyncIds(
    assignedRequests: MutableState<List<DesatascosRequestEntity>>
): Set<String> = assignedRequests.value.mapNotNull { it.syncId }.toSet()
