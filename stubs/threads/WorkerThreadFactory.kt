// Stand-in for the SDK's worker thread factory: numbered threads under a name.
package threads

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class WorkerThreadFactory(private val name: String) : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(r: Runnable) = Thread(r, "$name-${count.incrementAndGet()}")
}
