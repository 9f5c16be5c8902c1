/*
 * Reloads the request from the database by its id; yields null when no database is given.
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity

suspend fun fetchRefreshedRequest(database: AppDatabase?, request: DesatascosRequestEntity): DesatascosRequestEntity? =
    database?.desatascosRequestDao()?.getById(request.id)
