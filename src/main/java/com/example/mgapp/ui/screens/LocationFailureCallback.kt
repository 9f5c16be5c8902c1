/*
 * On task failure, resumes the coroutine with null rather than the exception, so callers see no
 * location.
 */
package com.example.mgapp.ui.screens

import android.location.Location
import com.google.android.gms.tasks.OnFailureListener
import kotlinx.coroutines.CancellableContinuation

internal class LocationFailureCallback(
    private val cont: CancellableContinuation<Location?>
) : OnFailureListener {
    override fun onFailure(exception: Exception) { cont.resumeWith(Result.success(null)) }
}
