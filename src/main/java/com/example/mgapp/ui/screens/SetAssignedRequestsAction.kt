/*
 * Replaces the whole assigned-request list held in the Compose state, so any composable reading it
 * recomposes.
 */
package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.DesatascosRequestEntity

internal fun applyAssignedRequests(
    assignedRequests: MutableState<List<DesatascosRequestEntity>>,
    list: List<DesatascosRequestEntity>,
) {
    assignedRequests.value = list
}
