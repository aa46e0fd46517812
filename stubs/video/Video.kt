// Stand-in for media3's video renderer: its output surface, event dispatcher and frame counters, and
// the pair of parts the injection graph hands over.
package video

import android.os.Handler
import android.view.Surface

interface ContentSink {
    fun renderSurface()
    fun dropFrames()
}

class EventDispatcher(val handler: Handler?) {
    var onFirstFrame: ((Surface, Long) -> Unit)? = null
}

class VideoRenderer(val eventHandler: EventDispatcher) {
    var outputSurface: Surface? = null
    var firstFrameRendered = false
    var droppedFrames = 0

    fun updateDroppedCounts(droppedInput: Int, droppedOutput: Int) {
        droppedFrames += droppedInput + droppedOutput
    }
}

/** Tells the dispatcher's listener that [surface] showed its first frame at [time]. */
class SurfaceRedrawTask(val dispatcher: EventDispatcher, val surface: Surface, val time: Long) : Runnable {
    override fun run() {
        dispatcher.onFirstFrame?.invoke(surface, time)
    }
}

class ComponentPair(val source: Any?, val content: Any?)
