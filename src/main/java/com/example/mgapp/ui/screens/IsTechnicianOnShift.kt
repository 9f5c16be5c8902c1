/*
 * Reports whether a technician is on shift, treating a missing shift record as off shift.
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.TechnicianUser
import com.example.mgapp.data.db.AppDatabase

private suspend fun isTechnicianOnShift(db: AppDatabase, tech: TechnicianUser): Boolean = db.technicianShiftDao().getByTechnicianId(tech.id)?.isOnShift ?: false
