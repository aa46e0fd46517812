// Stand-in for media3's ParsableBitArray (shrunk name F0.M): reads bits, most significant first.
package F0

import d0.k_2

class M(private val data: ByteArray) {
  private var position = 0

  /** Bits left. */
  fun b(): Int = data.size * 8 - position

  /** Reads one bit. */
  fun h(): Boolean = i(1) == 1

  /** Reads [n] bits (at most 32) as an Int. */
  fun i(n: Int): Int {
    k_2.g(n <= b())
    var value = 0
    repeat(n) {
      value = (value shl 1) or ((data[position shr 3].toInt() shr (7 - (position and 7))) and 1)
      position++
    }
    return value
  }

  /** Skips one bit. */
  fun t() = u(1)

  /** Skips [n] bits. */
  fun u(n: Int) {
    k_2.g(n <= b())
    position += n
  }
}
