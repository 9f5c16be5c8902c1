/*
 * Reports whether the technician's stored shift is marked on shift; with no stored shift the
 * answer is false.
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.TechnicianUser
import com.example.mgapp.data.db.AppDatabase

suspend fun stillOnShift(db: AppDatabase, tech: TechnicianUser): Boolean {
    return db.technicianShiftDao().getByTechnicianId(tech.id)?.isOnShift ?: false
}
