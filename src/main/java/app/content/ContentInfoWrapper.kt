/*
 * One class stands in for many unrelated objects: an integer kind, fixed by the constructor,
 * records which role an instance plays, and the wrapped field holds the object that role works on.
 * Each interface method casts wrapped to the type it expects and forwards to it, so a method is
 * only usable on an instance built for the matching role. Roles cover clip content info and its
 * builder, input content, text views, dialog URIs, thread pools, video rendering callbacks, load
 * callbacks, barcode encoding, media route selection and a lock-free view state cell. A static
 * helper turns network capabilities into transport labels.
 */
package app.content

import contentcompat.ContentApiHelper
import contentcompat.ContentBuilderCompat
import contentcompat.ContentCompat
import contentcompat.ContentInfoHolder
import video.ComponentPair
import video.ContentSink
import video.SurfaceRedrawTask
import video.VideoRenderer
import state.DataRepository
import state.StateActive
import state.StateData
import state.StateIdle
import state.StateInitial
import state.ViewState
import links.UriBuilder
import cast.CastSessionManager
import helpers.EditTextHelper
import assembly.ComponentSet
import routing.MediaRouter
import routing.RouteInfo
import barcode.BarcodeWriter
import providers.InstanceProvider
import formats.FormatNames
import com.google.zxing.common.BitMatrix
import writers.CodeWriter
import components.ComponentModule
import components.ComponentSource
import components.CompositeComponent
import components.PairedComponent
import parts.PartProvider
import inputcontent.InputContentApi25
import inputcontent.InputContentBase
import tracking.LoadTracker
import gating.LoadGate
import flow.DataFlow
import flow.StateCell
import markers.NullMarker
import textsupport.TextViewHelper
import sdk.SdkConfig
import enums.EnumValues
import threads.WorkerThreadFactory
import connection.IdleConnectionPool
import tasks.TaskScheduler
import errors.UnhandledStateException

import android.content.ClipData
import android.content.ClipDescription
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.widget.EditText
import android.widget.TextView

import java.io.IOException
import java.util.ConcurrentModificationException
import java.util.EnumMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

// Multi-role wrapper: [kind] selects the role, [wrapped] holds the object used for that role.
class ContentInfoWrapper : LoaderCallback, ContentCompat, ContentBuilderCompat, ContentSink, BarcodeWriter, DataRepository, InstanceProvider {

    /**
     * Set once by a constructor and never changed; provide and toString branch on it, while other
     * methods rely on wrapped already holding the right type and throw ClassCastException
     * otherwise.
     */
    @JvmField
    val kind: Int

    /**
     * Holds the role's object; it stays null for kind 24, and for the state-cell role it is a
     * StateCell updated through updateState.
     */
    @JvmField
    var wrapped: Any? = null

    /**
     * Builds a default object for each listed kind; kind 24 returns early with wrapped left null,
     * and any unlisted kind gets an empty CopyOnWriteArrayList.
     */
    constructor(i: Int) {
        kind = i
        when (i) {
            24 -> return
            15 -> wrapped = StateCell(StateIdle)
            14 -> wrapped = AtomicInteger(0)
            19 -> wrapped = ConcurrentHashMap<Any, Any>()
            12 -> wrapped = LinkedHashSet<Any>()
            9 -> wrapped = CodeWriter(0)
            6 -> wrapped = IdleConnectionPool(TaskScheduler.shared, TimeUnit.MINUTES)
            else -> wrapped = CopyOnWriteArrayList<Any>()

        }
    }

    /**
     * Takes any object and kind as given, with no check that they match; later casts decide
     * whether the pairing works.
     */
    constructor(wrapper: Any?, i: Int) {
        kind = i
        wrapped = wrapper
    }

    /**
     * Uses kind 2, the builder role that setLinkUri, setFlags, setExtras and build cast to
     * ContentInfo.Builder.
     */
    constructor(clipData: ClipData?, i: Int) {
        kind = 2
        this.wrapped = ContentApiHelper.createBuilder(clipData, i)
    }

    /**
     * Uses kind 3, the role whose getters cast wrapped to ContentInfo and whose toString prints
     * the ContentInfoCompat form.
     */
    constructor(contentInfo: ContentInfo) {
        kind = 3
        this.wrapped = contentInfo
    }

    constructor(uri: Uri, clipDescription: ClipDescription, uri2: Uri?) {
        kind = 11
        // Chooses the input content implementation by runtime SDK level: 25 or higher gets
        // InputContentApi25, lower levels get InputContentBase.
        if (Build.VERSION.SDK_INT >= 25) {
            this.wrapped = InputContentApi25(uri, clipDescription, uri2)
        } else {
            this.wrapped = InputContentBase(uri, clipDescription, uri2)
        }
    }

    constructor(view: TextView) {
        kind = 26
        this.wrapped = TextViewHelper(view)
    }

    constructor(view: EditText) {
        kind = 25
        this.wrapped = EditTextHelper(view)
    }

    /**
     * A null bundle is replaced by an empty one, so UriBuilder always receives parameters.
     */
    constructor(data: Bundle?, url: String?) {
        kind = 17
        val bundle = data ?: Bundle()

        val SHARE_CONTEXT_CHOOSE = "context_choose"
        val ordinals = EnumValues.ordinalsOf(2)

        val dialogs = ArrayList<String>(ordinals.size)
        val it = ordinals.iterator()

        // Maps ordinal 1 to the context-choose dialog and 2 to the tournament dialog; any other
        // ordinal throws.
        while (it.hasNext()) {
            dialogs.add(when (it.next()) {
                1 -> SHARE_CONTEXT_CHOOSE
                2 -> "join_tournament"
                else -> throw NullPointerException()
            })
        }
        // URLs in that list are built on a fixed host with a plain /dialog path; every other URL
        // uses the default authority and is prefixed with the Graph API version, for example
        // version segment plus "/dialog/share".
        wrapped = if (dialogs.contains(url)) {
            val str = SdkConfig.instance

            UriBuilder.build("fb.gg", "/dialog/$url", bundle)
        } else {
            UriBuilder.build(
                UriBuilder.defaultAuthority(),
                "${SdkConfig.graphApiVersion()}/dialog/$url", bundle
            )
        }
    }

    constructor(executorService: WorkerThreadFactory?) {
        kind = 10
        // With no core threads, an unbounded maximum and a SynchronousQueue, each task is handed
        // straight to an idle or new thread, and idle threads end after 60 seconds.
        wrapped = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue(), executorService)
    }


    override fun getClip(): ClipData? {
        return (wrapped as ContentInfo).clip
    }

    override fun build(): ContentInfoHolder {
        // The built ContentInfo is wrapped in a new kind 3 instance, so the result answers
        // getClip, getFlags and getSource.
        return ContentInfoHolder(ContentInfoWrapper((wrapped as ContentInfo.Builder).build()))
    }

    override suspend fun collectWith(
        block: suspend (Any?) -> Any?
    ): Any? {
        return (wrapped as DataRepository).collectWith { block(it) }
    }

    override fun provide(): Any {
        // Kind 28 unpacks a ComponentPair into a PairedComponent; any other kind is treated as a
        // ComponentSet whose seven parts feed CompositeComponent.
        return when (kind) {
            28 -> {
                val pair = wrapped as ComponentPair
                val source = pair.source as ComponentSource
                val content = pair.content as InputContentBase
                PairedComponent(source, content)
            }

            else -> {
                val set = wrapped as ComponentSet
                val firstPart = set.firstPart as PartProvider
                val primaryModule = set.primaryModule as ComponentModule
                val secondaryModule = set.secondaryModule as ComponentModule
                val secondPart = set.secondPart as PartProvider
                val thirdPart = set.thirdPart as PartProvider
                val fourthPart = set.fourthPart as PartProvider
                val content = set.content as InputContentBase
                CompositeComponent(firstPart, secondPart, thirdPart, fourthPart, primaryModule, secondaryModule, content)
            }
        }
    }

    override fun renderSurface() {
        val renderer = wrapped as VideoRenderer
        // Without an output surface the method returns before marking the first frame as rendered.
        val surface = renderer.outputSurface ?: return
        val dispatcher = renderer.eventHandler
        val handler = dispatcher.handler
        // The redraw task is posted only when the dispatcher has a handler, carrying the time of
        // this call; the rendered flag is set either way.
        if (handler != null) {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            handler.post(SurfaceRedrawTask(dispatcher, surface, elapsedRealtime))
        }
        renderer.firstFrameRendered = true
    }


    override fun dropFrames() {
        val renderer = (wrapped as VideoRenderer)
        // Dropped counts are updated only while a surface exists, passing 0 and 1 to
        // updateDroppedCounts.
        if (renderer.outputSurface != null) {
            renderer.updateDroppedCounts(0, 1)
        }
    }

    override fun getFlags(): Int {
        return (wrapped as ContentInfo).flags
    }

    override fun setLinkUri(linkUri: Uri?) {
        ContentApiHelper.setLinkUri(wrapped as ContentInfo.Builder, linkUri)
    }

    override fun setFlags(flags: Int) {
        ContentApiHelper.setFlags(wrapped as ContentInfo.Builder, flags)
    }

    override fun getContentInfo(): ContentInfo {
        return (wrapped as ContentInfo)
    }



    override fun getSource(): Int {
        return (wrapped as ContentInfo).source
    }

    override fun setExtras(extras: Bundle?) {
        ContentApiHelper.setExtras(wrapped as ContentInfo.Builder, extras)
    }

    fun currentState(): ViewState? {
        val holder = wrapped as StateCell
        val nullMarker = NullMarker.symbol
        // The cell stores NullMarker.symbol in place of null, so the marker is translated back to
        // null here.
        val raw = StateCell.stateUpdater.get(holder)
        return (if (raw === nullMarker) null else raw) as ViewState?
    }



    override fun onLoadCanceled(
        loadable: Loadable,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        released: Boolean
    ) {
        // empty
    }

    override fun onLoadFinished(
        loadable: Loadable,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long
    ) {
        val tracker = wrapped as LoadTracker
        // Reads the gate under its lock; a closed gate fails the tracker's future with an
        // IOException wrapping ConcurrentModificationException instead of completing it.
        val shouldGenerate = synchronized(LoadGate.lock) { LoadGate.open }
        if (!shouldGenerate) {
            val e = IOException(ConcurrentModificationException())
            tracker.future.setException(e)
        } else {
            tracker.complete()
        }
    }

    override fun onLoadError(
        loadable: Loadable,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        error: IOException,
        errorCount: Int
    ): LoadErrorAction {
        (wrapped as LoadTracker).future.setException(error)
        // Every error is pushed to the tracker's future and the loader is told not to retry.
        return Loader.dontRetry
    }


    override fun encode(contents: String?, format: Int, hints: EnumMap<*, *>?): BitMatrix? {
        // Only format 15 is accepted, which the message names UPC-A; other formats throw before
        // any encoding.
        if (format != 15) {
            throw IllegalArgumentException("Can only encode UPC-A, but got " + FormatNames.nameOf(format))
        }
        // A leading zero is added to the contents, so "12345678901" is passed on as "012345678901"
        // together with format 8.
        val s = "0$contents"
        return (wrapped as CodeWriter).encode(s, 8, hints)
    }

    override fun toString(): String {
        return when (kind) {
            3 -> "ContentInfoCompat{" + wrapped + "}"
            else -> super.toString()
        }
    }

    override fun getData(): DataFlow<Any> {
        return (wrapped as DataRepository).getData()
    }

    fun onRouteSelected(router: MediaRouter, route: RouteInfo) {
        Log.d(
            "CastHelper",
            "Route selected: ${route.name}"
        )
        // checkThread runs before the global router is read; an uninitialized router with no
        // default route throws.
        MediaRouter.checkThread()
        val selectedRoute = MediaRouter.globalRouter().defaultRoute
            ?: throw IllegalStateException("There is no default route.  The media router has not yet been fully initialized.")
        // The callback fires only when the chosen route is not the default one, passing the route
        // name; it may be null and then nothing runs.
        if (selectedRoute !== route) {
            (wrapped as CastSessionManager).onCastSessionStartedAfterButtonTap?.invoke(
                route.name
            )
        }
    }

    fun updateState(viewState: ViewState) {
        // Compare-and-swap loop: it rereads the cell, computes the next state and retries until no
        // other thread changed the cell in between.
        do {
            val holder = (wrapped as StateCell)
            val nullMarker = NullMarker.symbol
            var old = StateCell.stateUpdater.get(holder)
            if (old === nullMarker) {
                old = null
            }
            val current = old as ViewState?
            val next: ViewState? = when {
                current is StateInitial -> viewState
                current == StateIdle -> viewState
                // Data states only move forward: stored version 3 with incoming 5 gives the
                // incoming state, incoming 2 keeps the stored one.
                current is StateData ->
                    if (viewState.version > current.version) viewState
                    else current

                // An active state is never replaced here, and any state not matched above throws
                // UnhandledStateException.
                current is StateActive -> {
                    current
                }

                else -> throw UnhandledStateException()
            }
            // A null old value must be turned back into the marker so the swap compares against
            // what the cell actually holds.
            if (old == null) {
                old = nullMarker
            }
        } while (!holder.compareAndSwap(old, next ?: nullMarker))
    }

    companion object {
        @JvmStatic
        fun transportTypes(capabilities: NetworkCapabilities?): ArrayList<String> {
            val list = ArrayList<String>()
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                // Wi-Fi Aware is reported under the same "wifi" label as plain Wi-Fi.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                    list.add("wifi")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    list.add("ethernet")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    list.add("vpn")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    list.add("mobile")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    list.add("bluetooth")
                }
                if (list.isEmpty() && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    list.add("other")
                }
                if (list.isEmpty()) {
                    list.add("none")
                }
                return list
            }
            list.add("none")
            return list
        }
    }
}
