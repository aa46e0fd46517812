// Stand-in for media3's loader callback types (Loader.Callback, Loadable, LoadErrorAction, DONT_RETRY).
package app.content

import java.io.IOException

interface Loadable

/**
 * Carries no retry type or delay, unlike media3's LoadErrorAction.
 */
class LoadErrorAction

object Loader {
    val dontRetry = LoadErrorAction()
}

interface LoaderCallback {
    fun onLoadCanceled(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Boolean)

    fun onLoadFinished(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long)

    fun onLoadError(
        loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, error: IOException, errorCount: Int
    ): LoadErrorAction
}
