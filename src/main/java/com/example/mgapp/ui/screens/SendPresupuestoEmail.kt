package com.example.mgapp.ui.screens

import android.content.Context
import com.example.mgapp.data.db.PresupuestoEntity
import com.example.mgapp.util.PresupuestoEmailHelper

/** Emails the presupuesto to its client through PresupuestoEmailHelper. */
internal suspend fun sendPresupuestoEmail(context: Context, presupuesto: PresupuestoEntity) {
    PresupuestoEmailHelper.sendPresupuestoToClient(context, presupuesto)
}
