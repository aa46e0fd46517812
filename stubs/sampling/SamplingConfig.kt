// Stand-in for the analytics SDK's sampling settings: only the random source that decides whether
// this process is sampled.
package sampling

import java.util.Random

object SamplingConfig {
  /** The default random source. A run may replace it before GpsLogger is first loaded. */
  @JvmField
  var source: RandomSource = RandomSource(Random())
}

/** Hands out the [Random] that sampling draws from. */
class RandomSource(val random: Random)
