package net.ralmero

import frames.MetadataFrame
import java.nio.ByteBuffer
import metadata.DecodedMetadata
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CompatUtilsTest {
  val context = RuntimeEnvironment.getApplication()
  val u = CompatUtils

  private class Decoder : CompatUtils() {
    var seen: ByteBuffer? = null
    override fun decodeBuffer(frame: MetadataFrame, buffer: ByteBuffer) = DecodedMetadata().also { seen = buffer }
    override fun writeBytes(offset: Int, buffer: ByteArray?, length: Int) {}
  }

  @Test fun decodeFrame() {
    val decoder = Decoder()
    val buffer = ByteBuffer.wrap(byteArrayOf(1, 2, 3))
    decoder.decodeFrame(MetadataFrame(buffer))
    assertSame(buffer, decoder.seen)
    val moved = ByteBuffer.wrap(byteArrayOf(1, 2)).position(1) as ByteBuffer
    for (bad in listOf(moved, ByteBuffer.wrap(byteArrayOf(1, 2), 1, 1).slice(), ByteBuffer.allocateDirect(2))) {
      assertThrows(IllegalArgumentException::class.java) { decoder.decodeFrame(MetadataFrame(bad)) }
    }
  }

  @Test fun appIndexingRequest() {
    val request = u.newAppIndexingRequest("{}", null, "123")
    val p = request.parameters!!
    assertEquals(
      listOf("POST", "123/app_indexing", "{}", "android", "app_indexing"),
      listOf(request.httpMethod, request.graphPath, p.getString("tree"), p.getString("platform"), p.getString("request_type"))
    )
    assertEquals(setOf("tree", "app_version", "platform", "request_type", "device_session_id"), p.keySet())
    assertNotNull(request.getCallback())
    shadowOf(context.packageManager).removePackage(context.packageName)
    assertEquals("", u.newAppIndexingRequest("{}", null, "123").parameters!!.getString("app_version"))
  }

  @Test fun numberAndCharacterHelpers() {
    assertEquals(5, u.checkedAdd(2, 3))
    assertThrows(ArithmeticException::class.java) { u.checkedAdd(Int.MAX_VALUE, 1) }
    u.checkRadix(36)
    assertThrows(IllegalArgumentException::class.java) { u.checkRadix(37) }
    assertTrue(u.isWhitespaceOrSpace('\u00A0'))
    assertFalse(u.equalsIgnoreCase('a', 'A', false))
    assertTrue(u.equalsIgnoreCase('\u03F4', '\u03B8', true)) // only their lower cases agree
    assertEquals(65535, u.wrapUnsigned16(-1))
    assertEquals(4464, u.wrapUnsigned16(70000))
  }

  @Test fun drawables() {
    val theme = context.resources.newTheme().apply { applyStyle(android.R.style.Theme_DeviceDefault, true) }
    assertNotNull(u.loadThemedDrawable(context, android.R.drawable.ic_delete, theme))
    assertNotNull(u.loadDrawable(context, context, android.R.drawable.ic_menu_add, null))
  }
}
