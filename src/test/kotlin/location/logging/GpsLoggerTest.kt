package location.logging

import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import java.util.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import sampling.RandomSource
import sampling.SamplingConfig

/** The sampled process: the random source is set before GpsLogger loads in Robolectric's sandbox. */
@RunWith(RobolectricTestRunner::class)
class GpsLoggerTest {
  @Test fun sampledProcessForwardsGpsProvidersOnly() {
    SamplingConfig.source = RandomSource(object : Random() { override fun nextDouble() = 0.0 })
    val logger = GpsLogger(RuntimeEnvironment.getApplication())
    val extras = Bundle().apply { putInt("satellites", 7) }
    logger.forward(extras, "GPS_fused")
    logger.forward(extras, "network")
    assertEquals("Bundle[{satellites=7}]", ShadowLog.getLogsForTag("GPS_fused").single().msg)
    assertTrue(ShadowLog.getLogsForTag("network").isEmpty())
  }
}
