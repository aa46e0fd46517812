package app.content

import android.content.*
import android.graphics.SurfaceTexture
import android.net.NetworkCapabilities.*
import android.net.Uri
import android.os.*
import android.view.*
import assembly.ComponentSet
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.oned.EAN13Writer
import app.content.ContentInfoWrapper.Companion.transportTypes
import components.*
import errors.UnhandledStateException
import flow.*
import gating.LoadGate
import inputcontent.*
import java.io.IOException
import java.util.EnumMap
import java.util.concurrent.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers.setStaticField
import parts.PartProvider
import state.*
import threads.WorkerThreadFactory
import tracking.LoadTracker
import video.*

@RunWith(RobolectricTestRunner::class)
class ContentInfoWrapperTest {
  private val uri = Uri.parse("content://media/1")
  private val description = ClipDescription("image", arrayOf("image/png"))
  private val loadable = object : Loadable {}

  @Test fun buildsContentInfo() {
    val clip = ClipData.newPlainText("label", "text")
    val builder = ContentInfoWrapper(clip, ContentInfo.SOURCE_CLIPBOARD).apply {
      setLinkUri(uri)
      setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
      setExtras(Bundle().apply { putString("k", "v") })
    }
    val built = builder.build().wrapper as ContentInfoWrapper
    assertSame(clip, built.getClip())
    assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, built.getFlags())
    assertEquals(ContentInfo.SOURCE_CLIPBOARD, built.getSource())
    val info = built.getContentInfo()
    assertEquals(uri, info.linkUri)
    assertEquals("v", info.extras!!.getString("k"))
    assertEquals("ContentInfoCompat{$info}", "$built")
  }

  @Test fun inputContentFollowsApiLevel() {
    fun held() = ContentInfoWrapper(uri, description, null).wrapped
    assertEquals(uri, (held() as InputContentApi25).info.contentUri)
    val level = Build.VERSION.SDK_INT
    fun sdk(n: Int) = setStaticField(Build.VERSION::class.java, "SDK_INT", n)
    sdk(24)
    try {
      assertEquals(uri, (held() as InputContentBase).contentUri)
    } finally {
      sdk(level)
    }
  }

  @Test fun dialogAddress() {
    val params = Bundle().apply { putString("a", "1") }
    fun address(bundle: Bundle?, name: String) = (ContentInfoWrapper(bundle, name).wrapped as Uri).toString()
    assertEquals("https://fb.gg/dialog/context_choose?a=1", address(params, "context_choose"))
    assertEquals("https://fb.gg/dialog/join_tournament", address(null, "join_tournament"))
    assertEquals("https://m.facebook.com/v17.0/dialog/share?a=1", address(params, "share"))
  }

  @Test fun workerPoolRunsTasksOnNewOrIdleFactoryThreads() {
    val pool = ContentInfoWrapper(WorkerThreadFactory("worker")).wrapped as ThreadPoolExecutor
    val release = CountDownLatch(1)
    val busy = List(2) { pool.submit(Callable { release.await(); Thread.currentThread() }) }
    release.countDown()
    val threads = busy.map { it.get() }.toSet()
    assertEquals(setOf("worker-1", "worker-2"), threads.map { it.name }.toSet())
    // Once both are idle, the next task reuses one.
    while (threads.any { it.state != Thread.State.TIMED_WAITING }) Thread.sleep(5)
    assertTrue(pool.submit(Callable { Thread.currentThread() }).get() in threads)
    pool.shutdown()
  }

  @Test fun providesComponents() {
    val content = InputContentBase(uri, description, null)
    val source = ComponentSource()
    assertEquals(PairedComponent(source, content), ContentInfoWrapper(ComponentPair(source, content), 28).provide())
    val p = List(4) { PartProvider() }
    val m = List(2) { ComponentModule() }
    val set = ComponentSet(p[0], m[0], m[1], p[1], p[2], p[3], content)
    assertEquals(CompositeComponent(p[0], p[1], p[2], p[3], m[0], m[1], content), ContentInfoWrapper(set, 27).provide())
  }

  @Test fun videoFramesCountOnlyWithASurface() {
    val dispatcher = EventDispatcher(Handler(Looper.getMainLooper()))
    var shown: Surface? = null
    dispatcher.onFirstFrame = { surface, _ -> shown = surface }
    val renderer = VideoRenderer(dispatcher)
    val sink = ContentInfoWrapper(renderer, 4)
    fun frame() = sink.run { renderSurface(); dropFrames() }
    frame()
    assertFalse(renderer.firstFrameRendered)
    assertEquals(0, renderer.droppedFrames)
    renderer.outputSurface = Surface(SurfaceTexture(0))
    frame()
    assertTrue(renderer.firstFrameRendered)
    assertEquals(1, renderer.droppedFrames)
    assertNull(shown)
    shadowOf(Looper.getMainLooper()).idle()
    assertSame(renderer.outputSurface, shown)
    // No handler: nothing posted, still marked.
    val unposted = VideoRenderer(EventDispatcher(null)).apply { outputSurface = renderer.outputSurface }
    ContentInfoWrapper(unposted, 4).renderSurface()
    assertTrue(unposted.firstFrameRendered)
    renderer.outputSurface?.release()
  }

  @Test fun loadsCompleteOrFailTheTracker() {
    val done = LoadTracker()
    ContentInfoWrapper(done, 7).onLoadFinished(loadable, 0, 0)
    assertEquals(Unit, done.future.getNow(null))
    val gated = LoadTracker()
    LoadGate.open = false
    ContentInfoWrapper(gated, 7).onLoadFinished(loadable, 0, 0)
    LoadGate.open = true
    val gatedError = assertThrows(ExecutionException::class.java) { gated.future.get() }.cause
    assertTrue(gatedError is IOException && gatedError.cause is ConcurrentModificationException)
    val failed = LoadTracker()
    val error = IOException("lost")
    assertSame(Loader.dontRetry, ContentInfoWrapper(failed, 7).onLoadError(loadable, 0, 0, error, 1))
    assertSame(error, assertThrows(ExecutionException::class.java) { failed.future.get() }.cause)
  }

  @Test fun encodesUpcAAsEan13() {
    val hints = EnumMap<EncodeHintType, Any>(mapOf(EncodeHintType.MARGIN to 2))
    val writer = ContentInfoWrapper(9)
    assertEquals(
      EAN13Writer().encode("003600029145", BarcodeFormat.EAN_13, 0, 0, hints), writer.encode("03600029145", 15, hints))
    val e = assertThrows(IllegalArgumentException::class.java) { writer.encode("03600029145", 8, hints) }
    assertEquals("Can only encode UPC-A, but got EAN_13", e.message)
  }

  @Test fun viewStateRules() {
    val cell = ContentInfoWrapper(15)
    assertSame(StateIdle, cell.currentState())
    val first = StateData(1)
    listOf(first, StateData(1)).forEach(cell::updateState)
    assertSame(first, cell.currentState())
    cell.updateState(StateData(2))
    assertEquals(2, cell.currentState()!!.version)

    val active = StateActive()
    val fromInitial = ContentInfoWrapper(StateCell(StateInitial()), 15)
    listOf(active, StateData(9)).forEach(fromInitial::updateState)
    assertSame(active, fromInitial.currentState())

    val empty = ContentInfoWrapper(StateCell(null), 15)
    assertNull(empty.currentState())
    assertThrows(UnhandledStateException::class.java) { empty.updateState(first) }
    assertThrows(UnhandledStateException::class.java) {
      ContentInfoWrapper(StateCell(ViewState()), 15).updateState(first)
    }
  }

  @Test fun repositoryCallsForward() = runBlocking {
    val data = object : DataFlow<Any> {}
    val repository = object : DataRepository {
      override suspend fun collectWith(block: suspend (Any?) -> Any?) = block("item")
      override fun getData() = data
    }
    val wrapper = ContentInfoWrapper(repository, 20)
    assertEquals("ITEM", wrapper.collectWith { (it as String).uppercase() })
    assertSame(data, wrapper.getData())
  }

  @Test fun networkTransports() {
    fun caps(vararg types: Int, internet: Boolean = true) = ShadowNetworkCapabilities.newInstance().also {
      if (internet) shadowOf(it).addCapability(NET_CAPABILITY_INTERNET)
      types.forEach { t -> shadowOf(it).addTransportType(t) }
    }
    assertEquals(listOf("none"), transportTypes(null))
    assertEquals(listOf("none"), transportTypes(caps(TRANSPORT_WIFI, internet = false)))
    val all = caps(TRANSPORT_BLUETOOTH, TRANSPORT_CELLULAR, TRANSPORT_VPN, TRANSPORT_ETHERNET, TRANSPORT_WIFI_AWARE)
    assertEquals(listOf("wifi", "ethernet", "vpn", "mobile", "bluetooth"), transportTypes(all))
    assertEquals(listOf("other"), transportTypes(caps(TRANSPORT_USB)))
  }
}
