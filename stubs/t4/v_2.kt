// Stand-in for kotlinx-coroutines' withContext under its shrunk name, handing on to kotlinx-coroutines.
package t4

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

object v_2 {
  suspend fun <T> t(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
    withContext(context, block)
}
