package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

/** Returns the current set of known assigned sync ids, used as the baseline for [pullAndAlertAssignments]. */
internal suspend fun knownSyncIdsSnapshot(
    knownAssignedSyncIds: MutableState<Set<String>>
): Set<String> = knownAssignedSyncIds.value
