/*
 * Orders requests by a fixed rank of their status, running from pending through en route and in
 * progress to completed.
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.DesatascosRequestEntity

import kotlin.comparisons.compareValues

internal class StatusComparator : Comparator<DesatascosRequestEntity> {
    /**
     * A lower rank sorts first, so "pendiente" (0) precedes "en_proceso" (2). Two unknown statuses
     * both rank 4 and compare equal.
     */
    override fun compare(a: DesatascosRequestEntity, b: DesatascosRequestEntity): Int = compareValues(rank(a.status), rank(b.status))

    // Listing order of the statuses; unknown statuses go last.
    private fun rank(status: String): Int = when (status) {
        "pendiente" -> 0
        "en_ruta" -> 1
        "en_proceso" -> 2
        "completada" -> 3
        else -> 4
    }
}
