// Stand-in for AndroidX's media router and the cast devices it finds: the caller (an example or a
// test) adds the routes; selecting one tells the registered callbacks at once.
package routing

import android.content.Context
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

class RouteInfo(val name: String)

class MediaRouter private constructor() {
    val defaultRoute: RouteInfo? = RouteInfo("Phone")
    /** The cast devices found, added by the caller. */
    val routes: MutableList<RouteInfo> = CopyOnWriteArrayList()
    var selectedRoute = defaultRoute
        private set
    private val callbacks = CopyOnWriteArrayList<(MediaRouter, RouteInfo) -> Unit>()

    fun addCallback(callback: (MediaRouter, RouteInfo) -> Unit) {
        callbacks.add(callback)
    }

    fun removeCallback(callback: (MediaRouter, RouteInfo) -> Unit) {
        callbacks.remove(callback)
    }

    fun selectRoute(route: RouteInfo) {
        checkThread()
        require(route === defaultRoute || route in routes) { "Unknown route ${route.name}" }
        selectedRoute = route
        callbacks.forEach { it(this, route) }
    }

    fun unselect() {
        selectRoute(defaultRoute!!)
    }

    companion object {
        private val global = MediaRouter()

        /**
         * This works on any thread, unlike AndroidX, which throws when called off the main thread.
         */
        fun getInstance(context: Context): MediaRouter = global

        fun globalRouter(): MediaRouter = global

        fun checkThread() {
            check(Looper.myLooper() === Looper.getMainLooper()) { "The media router is used off the main thread" }
        }
    }
}
