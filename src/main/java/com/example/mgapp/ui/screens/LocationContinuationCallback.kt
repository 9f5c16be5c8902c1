/*
 * Resumes the waiting coroutine with whatever location the callback delivers, null included, as a
 * successful result.
 */
package com.example.mgapp.ui.screens

import android.location.Location
import kotlinx.coroutines.CancellableContinuation

internal class LocationContinuationCallback(
    private val cont: CancellableContinuation<Location?>
) : Function1<Location?, Unit> {
    override fun invoke(location: Location?) { cont.resumeWith(Result.success(location)) }
}
