package app.device

import android.media.*
import android.os.Build
import app.device.AudioFocusController.Companion as C
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParser.ImageType.*
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import F0.M
import java.io.*
import java.nio.ByteBuffer
import okhttp3.MediaType.Companion.toMediaType
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import v1.*

@RunWith(RobolectricTestRunner::class)
class AudioFocusControllerTest {
  private val app = RuntimeEnvironment.getApplication()

  @Test fun audioFocus() {
    val am = Shadows.shadowOf(app.getSystemService(AudioManager::class.java))
    val p = Player(app, audio.AudioConfig(2)) // AUDIOFOCUS_GAIN_TRANSIENT
    val got = mutableListOf<Any>()
    val l = AudioFocusController(p, { got.add("check") }, { got.add(it) }, 0).focusRequest as AudioFocusListener
    for (c in intArrayOf(-2, -1, 1, -3)) l.onAudioFocusChange(c) // transient loss, loss, gain, duck
    assertEquals(listOf(true, false, "check"), got)
    val c1 = AudioFocusController(p, { true }, {}, 1)
    val r = c1.focusRequest as AudioFocusRequest
    assertEquals(listOf(2, p.audioConfig.getAudioAttributes()), listOf(r.focusGain, r.audioAttributes))
    c1.abandonFocus()
    l.controller.abandonFocus()
    assertEquals(listOf(l, r), listOf(am.lastAbandonedAudioFocusListener, am.lastAbandonedAudioFocusRequest))
    p.audioConfig = audio.AudioConfig(0) // AUDIOFOCUS_NONE
    for (k in 0..1) AudioFocusController(p, { true }, {}, k).run { assertNull(focusRequest); abandonFocus() }
  }

  fun view(l: Int, r: Int, pos: Int) = android.view.View(app).apply { layout(l, 0, r, 9); layoutParams = u_2(pos) }

  @Test fun scrollbar() {
    val (o, s, e) = Triple(L0.e_2(250), view(0, 100, 7), view(100, 300, 1))
    val (st, lm) = B_2(40) to t_2(2)
    assertEquals(listOf(7, 250), listOf(false, true).map { C.computeStartOffset(st, o, s, e, lm, it) })
    assertEquals(listOf(40, 1714), listOf(false, true).map { C.computeEndOffset(st, o, s, e, lm, it) }) // 300/7×40
    assertEquals(0, C.computeEndOffset(B_2(0), o, s, e, lm, true))
  }

  @Test fun requestBody() {
    val (u, l) = listOf("text/plain", "text/plain; charset=latin1").map { C.createRequestBody("é", it.toMediaType()) }
    assertEquals(listOf("text/plain; charset=utf-8", 2L, "text/plain; charset=latin1", 1L),
      listOf(u.contentType().toString(), u.contentLength(), l.contentType().toString(), l.contentLength()))
  }

  fun bits(s: String) = M(s.chunked(8).map { it.padEnd(8, '0').toInt(2).toByte() }.toByteArray())
  fun used(s: String, f: (M) -> Unit) = bits(s.padEnd(64, '0')).let { f(it); 64 - it.b() }

  @Test fun bitstream() {
    assertEquals(listOf(18, 19), listOf("10", "01").map { used("0".repeat(11) + it, C::skipHeaderFlags) })
    assertEquals(listOf(8, 21, 7), listOf("00111111", "0100001", "1100001").map { used(it, C::skipTransform) })
    // type 2, flag set / clear
    assertEquals(30, used("1000001" + "1" + "0110000001" + "0" + "01011010" + "001", C::skipTransform))
    assertEquals(26, used("1000001" + "0" + "10000000" + "000100100" + "0" + "1".repeat(20), C::skipTransform))
    fun read(s: String) = C.readEscapedValue(bits(s), 5, 8, 16)
    assertEquals(listOf(3, 41, 288), listOf(read("00011"), read("11111" + "00001010"), read("1".repeat(13) + "0".repeat(14) + "10")))
    assertEquals(listOf(-1, -1, -1), listOf(read(""), read("11111"), read("1".repeat(13))))
  }

  @Test fun imageHeaders() {
    val seen = mutableListOf<Int>()
    class P(val t: ImageHeaderParser.ImageType, val o: Int = -1) : ImageHeaderParser {
      override fun getType(s: InputStream) = t.also { seen += s.read() }
      override fun getType(b: ByteBuffer) = t.also { seen += b.get().toInt() }
      override fun getOrientation(s: InputStream, p: ArrayPool) = o.also { seen += s.read() }
    }
    val pool = object : ArrayPool {}
    fun stream() = PushbackInputStream("ab".byteInputStream()) // can't mark
    val ps = arrayListOf<ImageHeaderParser>(P(UNKNOWN), P(PNG, 6), P(JPEG, 8))
    val b = ByteBuffer.wrap("ab".toByteArray()).position(1) as ByteBuffer
    assertEquals(listOf(PNG, PNG, 6), listOf(C.getImageType(ps, stream(), pool), C.getImageTypeFromBuffer(ps, b),
      C.getOrientation(ps, stream(), pool)))
    assertEquals(listOf(97, 97, 98, 97, 97, 97, 0), seen + b.position())
    assertEquals(listOf(UNKNOWN, UNKNOWN, -1),
      listOf(C.getImageType(ps, null, pool), C.getImageTypeFromBuffer(ps, null), C.getOrientation(ps, null, pool)))
  }

  @Test fun styleGroups() {
    val (a, b) = i1.g_2() to i1.g_2()
    val m = mapOf("a" to a, "b" to b)
    assertEquals(listOf(null, null, a, null), listOf(null, arrayOf(), arrayOf("a"), arrayOf("x")).map { C.combineGroups(null, it, m) })
    assertEquals(listOf(a, b), C.combineGroups(null, arrayOf("a", "x", "b"), m)!!.chained)
    for (n in listOf(null, arrayOf(), arrayOf("b"), arrayOf("a", "b"))) assertSame(b, C.combineGroups(b, n, m))
    assertEquals(listOf(b, a, b), b.chained)
  }

  @Test fun helpers() {
    val all = mapOf("dataset_id" to "d", "endpoint" to "e", "access_key" to "4")
    C.saveCloudBridgeCredentials(HashMap(all + ("access_key" to 4)))
    for (k in all.keys) C.saveCloudBridgeCredentials(HashMap(all.mapValues { "z" } - k))
    assertEquals(all, app.getSharedPreferences("com.facebook.sdk.CloudBridgeSavedCredentials", 0).all)
    assertTrue(C.hasReturnType(String::class.java.getMethod("length"), Int::class))
    assertEquals(listOf(setOf(), setOf(1), listOf(2, 1)), listOf(C.setOf(), C.setOf(1), C.setOf(2, 1, 2).toList()))
    assertEquals(hashSetOf(1, 2), C.hashSetOf(1, 2, 1))
    assertEquals(listOf(true, false, false, false), listOf(C.guardReflection("t") { true }, C.guardReflection(null) { false },
      C.guardReflection("t") { throw ClassNotFoundException() }, C.guardReflection(null) { throw NoSuchMethodException() }))
    assertThrows(IllegalStateException::class.java) { C.guardReflection("t") { error("x") } }
  }

  @Test fun fingerprint() {
    android.provider.Settings.Secure.putString(app.contentResolver, "android_id", "a1")
    val f = C.collectDeviceFingerprint(app)
    assertEquals(listOf(320, 470, 1f, "en-US", "a1"), listOf(f.screenWidth, f.screenHeight, f.pixelRatio, f.language, f.hardwareId))
    val raw = "android|${Build.MODEL}|${Build.BRAND}|${Build.VERSION.RELEASE}|35|320 x 470|1.0|en-US|${java.util.TimeZone.getDefault().id}|${Build.MANUFACTURER}|${Build.DEVICE}|${Build.HARDWARE}"
    val hash = java.security.MessageDigest.getInstance("SHA-256").digest(raw.toByteArray())
    assertEquals("%064x".format(java.math.BigInteger(1, hash)).take(32), f.id)
    org.robolectric.shadows.ShadowBuild.setFingerprint("generic/sdk")
    assertEquals(listOf(true, false), listOf(f, C.collectDeviceFingerprint(app)).map { it.extra!!["isPhysicalDevice"] })
  }
}
