package cast

import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import routing.MediaRouter
import routing.RouteInfo

@RunWith(RobolectricTestRunner::class)
class CastSessionManagerTest {
  private val router = MediaRouter.globalRouter()
  private val tv = RouteInfo("TV")
  private val events = mutableListOf<String>()
  private lateinit var manager: CastSessionManager

  @Before fun setUp() {
    manager = CastSessionManager(RuntimeEnvironment.getApplication())
    manager.onCastSessionStartedAfterButtonTap = { events += it }
  }

  @After fun tearDown() {
    manager.end()
    router.routes.clear()
  }

  private fun start() = manager.startCast({ events += "started" }, { events += "failed" })

  @Test fun startsCastOnAFoundDevice() {
    router.routes += tv
    assertTrue(manager.isCastAvailable())
    start()
    assertSame(tv, router.selectedRoute)
    assertEquals(listOf("TV", "started"), events)
  }

  @Test fun onlyACastRouteReachesTheCallback() {
    router.routes += tv
    router.selectRoute(router.defaultRoute!!)
    router.selectRoute(tv)
    manager.end()
    router.selectRoute(tv)
    assertEquals(listOf("TV"), events)
  }

  @Test fun failsWithoutADeviceOrWhenSelectingFails() {
    assertFalse(manager.isCastAvailable())
    start()
    router.routes += tv
    thread { start() }.join()
    assertEquals(listOf("failed", "failed"), events)
  }
}
