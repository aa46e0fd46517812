package location.logging

import java.util.Random
import org.junit.Assert.assertFalse
import org.junit.Test
import sampling.RandomSource
import sampling.SamplingConfig

/** The unsampled process: a plain JVM loads its own GpsLogger, outside Robolectric's sandbox. */
class UnsampledGpsLoggerTest {
  @Test fun unsampledProcessForwardsNothing() {
    SamplingConfig.source = RandomSource(object : Random() { override fun nextDouble() = 0.5 })
    assertFalse(GpsLogger.sampled)
    // A write would reach android.util.Log, which has no native side in a plain JVM.
    GpsLogger(null).forward(null, "gps")
  }
}
