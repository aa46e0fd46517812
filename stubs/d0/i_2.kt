// Stand-in for media3's ListenerSet and its holder (shrunk name d0.i_2): the player's listeners, each
// in a holder (a listener, b flags, c an event pending, d released).
package d0

import java.util.concurrent.CopyOnWriteArraySet

class i_2(@JvmField val a: Any?) {
  @JvmField val b = Flags()
  @JvmField var c = false
  @JvmField var d = false

  class Flags {
    fun c(): Any? = null
  }
}

class ListenerSet {
  @JvmField val d = CopyOnWriteArraySet<i_2>()
  @JvmField val c = IterationFinished()

  fun a(listener: Any) {
    d.add(i_2(listener))
  }

  /** Thread check. */
  fun f() {}

  class IterationFinished {
    fun a(listener: Any?, flags: Any?) {}
  }
}
