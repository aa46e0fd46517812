package cast

import android.content.Context
import app.content.ContentInfoWrapper
import routing.MediaRouter
import routing.RouteInfo

/** Finds cast devices through the media router and starts a session on one. */
class CastSessionManager(context: Context) {

    /** Called with the device's name when a cast route is chosen, from the cast button or [startCast]. */
    var onCastSessionStartedAfterButtonTap: ((String) -> Unit)? = null

    private val router = MediaRouter.getInstance(context)

    // The route callback: a wrapper holding this manager.
    private val callback: (MediaRouter, RouteInfo) -> Unit = ContentInfoWrapper(this, 0)::onRouteSelected

    init {
        router.addCallback(callback)
    }

    /**
     * Any route other than the default counts as a cast device; the first such one is used.
     */
    private fun castRoute(): RouteInfo? = router.routes.firstOrNull { it !== router.defaultRoute }

    fun isCastAvailable(): Boolean = castRoute() != null

    fun startCast(onStarted: () -> Unit, onFailed: (String) -> Unit) {
        // With no cast route, onFailed runs and no route is selected.
        val route = castRoute() ?: return onFailed("No cast device found")
        try {
            router.selectRoute(route)
        } catch (e: Exception) {
            // Falls back to toString when the exception has no message.
            return onFailed(e.message ?: e.toString())
        }
        // Runs only after selectRoute returned without throwing.
        onStarted()
    }

    fun end() {
        // Puts the router back on its default route, then stops listening for route changes.
        router.unselect()
        router.removeCallback(callback)
    }
}
