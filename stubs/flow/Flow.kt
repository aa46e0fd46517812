// Stand-in for the flow library: a data flow, and the atomic cell a state flow keeps its value in
// (null is stored as the null marker).
package flow

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import markers.NullMarker

interface DataFlow<T>

class StateCell(initial: Any?) {
    @Volatile
    @JvmField
    var state: Any? = initial ?: NullMarker.symbol

    fun compareAndSwap(expect: Any?, update: Any?) = stateUpdater.compareAndSet(this, expect, update)

    companion object {
        val stateUpdater: AtomicReferenceFieldUpdater<StateCell, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(StateCell::class.java, Any::class.java, "state")
    }
}
