// Stand-in for kotlinx-coroutines' Dispatchers under its shrunk name (a: Dispatchers.Main).
package y4

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

object o {
  val a: MainCoroutineDispatcher
    get() = Dispatchers.Main
}
