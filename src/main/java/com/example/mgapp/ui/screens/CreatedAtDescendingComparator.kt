/*
 * Wraps another request comparator and, only when that comparator reports a tie, orders the two
 * requests by createdAt, larger value first.
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.DesatascosRequestEntity

import kotlin.comparisons.compareValues

internal class CreatedAtDescendingComparator(
    private val previous: Comparator<DesatascosRequestEntity>
) : Comparator<DesatascosRequestEntity> {
    override fun compare(a: DesatascosRequestEntity, b: DesatascosRequestEntity): Int {
        // The wrapped comparator always decides first. For example, two "pendiente" requests tie
        // there, so the later createdAt comes first.
        val previousCompare = previous.compare(a, b)
        // Ties are broken by newest first.
        return if (previousCompare != 0) previousCompare else compareValues(b.createdAt, a.createdAt)
    }
}
