/*
 * Runs a completion callback on a Handler's thread by passing handler.post as the executor of
 * whenCompleteAsync.
 */
package com.htc.vr.client

import android.os.Handler
import java.util.concurrent.CompletableFuture

private inline fun <T>CompletableFuture<T>.whenCompleteAsync(
    handler: Handler,
    crossinline action: (T?, Throwable?) -> Unit
): CompletableFuture<T> {
    // If post fails because the looper is exiting, the action never runs.
    return whenCompleteAsync({ t, u -> action(t, u) }) { r -> handler.post(r) }
}
