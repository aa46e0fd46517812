// Stand-in for the load tracker: a future that the load completes or fails.
package tracking

import java.util.concurrent.CompletableFuture

class LoadFuture : CompletableFuture<Unit>() {
    fun setException(e: Throwable) = completeExceptionally(e)
}

class LoadTracker {
    val future = LoadFuture()

    fun complete() {
        future.complete(Unit)
    }
}
