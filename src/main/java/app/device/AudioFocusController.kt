/*
 * Manages audio focus for a player and holds, in its companion, a set of unrelated static helpers.
 * The constructor builds a focus object from the player's audio config. Focus changes are passed
 * on to the onResult and check callbacks, and abandonFocus releases the object that
 * createFocusRequest stored in focusRequest, so both methods must agree on kind. The companion
 * helpers cover offset math over two views, building a request body with a charset, stepping
 * through a bit reader, probing image header parsers in turn, merging groups, saving credentials
 * to preferences, reflection and set helpers, and a hashed device fingerprint.
 */
package app.device

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager

import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import com.tortato.sdk.Fingerprint

import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Method
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Collections
import java.util.Locale
import java.util.TimeZone

import kotlin.math.min
import kotlin.reflect.KClass

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import audio.AudioConfig

import compat.AudioFocusApi

import F0.M

import L0.e_2

import L2.A_2

import com.google.common.math.IntMath

import d0.k_2

import i1.g_2

import s2.F_2
import s2.s_2

import v1.B_2
import v1.t_2
import v1.u_2

/** Requests and abandons audio focus for [player]. With [kind] 0 a plain focus listener is used,
 * with any other value an [AudioFocusRequest]. */
class AudioFocusController(
    val player: Player,
    val check: () -> Boolean,
    val onResult: (granted: Boolean) -> Unit,
    val kind: Int,
) {
    /**
     * Holds an AudioFocusListener when kind is 0 and an AudioFocusRequest otherwise, or null when
     * the config's focusGain is AUDIOFOCUS_NONE; abandonFocus casts it back on the same kind test.
     */
    var focusRequest: Any? = null
    /**
     * Read once from the player at construction. Assigning a new config changes nothing until
     * createFocusRequest runs again.
     */
    var config: AudioConfig = player.audioConfig

    /**
     * Must stay below the property declarations, because Kotlin runs initializers in declaration
     * order and createFocusRequest reads config.
     */
    init {
        createFocusRequest()
    }

    // ── Audio focus changes ──────────────────────────────────────────────────

    fun onAudioFocusChange(focusChange: Int) {
        // A transient loss passes true to onResult and a full loss passes false; a gain calls
        // check and discards its result. Any other code, such as
        // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, is ignored.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                onResult(true)
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                onResult(false)
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                check()
            }
        }
    }

    // ── Focus request ──────────────────────────────────────────────────

    fun hasFocusRequest(): Boolean {
        return focusRequest != null
    }

    /**
     * Does nothing when no focus object was made. With kind 0 the stored listener goes to
     * AudioManager.abandonAudioFocus; otherwise the stored request goes to
     * AudioFocusApi.abandonFocusRequest along with the manager.
     */
    fun abandonFocus() {
        if (kind == 0) {
            if (hasFocusRequest()) {
                player.audioService.getAudioManager()
                    .abandonAudioFocus(focusRequest as AudioFocusListener)
            }
        } else {
            if (hasFocusRequest()) {
                val request = focusRequest as AudioFocusRequest?
                if (request != null) {
                    AudioFocusApi.abandonFocusRequest(
                        player.audioService.getAudioManager(),
                        request,
                    )
                }
            }
        }
    }

    /**
     * Replaces focusRequest on every call. An AUDIOFOCUS_NONE gain yields null for either kind,
     * and the listener is given this controller together with the kind number.
     */
    fun createFocusRequest() {
        focusRequest =
            if (kind == 0) {
                if (config.focusGain == AudioManager.AUDIOFOCUS_NONE) {
                    null
                } else {
                    AudioFocusListener(this, 0)
                }
            } else {
                run {
                    if (config.focusGain == AudioManager.AUDIOFOCUS_NONE) {
                        return@run null
                    }

                    // prepare is called before newBuilder each time a request is built; the
                    // request carries the config's audio attributes and a listener marked with 1.
                    AudioFocusApi.prepare()
                    AudioFocusApi.newBuilder(config.focusGain)
                        .setAudioAttributes(config.getAudioAttributes())
                        .setOnAudioFocusChangeListener(AudioFocusListener(this, 1))
                        .build()
                }
            }
    }

    companion object {
        /**
         * Returns 0 when p() or state.a() is 0, or when either view is null. Otherwise, when
         * reverseLayout is false, it counts the a() span of the layout params: values 3 and 7 give
         * |3 − 7| + 1 = 5. When reverseLayout is true, it caps the distance d(end) − e(start) at
         * h(): with 1200 − 100 = 1100 and h() = 1000, it returns 1000.
         */
        fun computeStartOffset(
            state: B_2,
            orientation: e_2,
            startView: View?,
            endView: View?,
            layoutManager: t_2,
            reverseLayout: Boolean,
        ): Int {
            return if (layoutManager.p() == 0 ||
                state.a() == 0 ||
                startView == null ||
                endView == null
            ) {
                0
            } else if (!reverseLayout) {
                // This cast throws ClassCastException if the start view's layout params are not a
                // u_2.
                val childLayoutParams = startView.layoutParams
                childLayoutParams as u_2
                // The positions the views span: |first - last| + 1
                Math.abs(childLayoutParams.a() - (endView.layoutParams as u_2).a()) + 1
            } else {
                min(
                    orientation.h(),
                    orientation.d(endView) -
                        orientation.e(startView),
                )
            }
        }

        /**
         * Uses the same zero cases as computeStartOffset. When reverseLayout is false, it returns
         * state.a() unchanged.
         */
        fun computeEndOffset(
            state: B_2,
            orientation: e_2,
            startView: View?,
            endView: View?,
            layoutManager: t_2,
            reverseLayout: Boolean,
        ): Int {
            return if (layoutManager.p() == 0 ||
                state.a() == 0 ||
                startView == null ||
                endView == null
            ) {
                0
            } else if (reverseLayout) {
                // Worked case: size 600 spread over a() values 2 and 4 (range 3) with state.a() =
                // 10 gives 600 / 3 × 10 = 2000. The division is done in float and truncated by
                // toInt.
                val laidOutSize = orientation.d(endView) -
                    orientation.e(startView)
                val childLayoutParams = startView.layoutParams
                childLayoutParams as u_2
                // Laid-out size / positions laid out × item count
                val laidOutRange = Math.abs(childLayoutParams.a() - (endView.layoutParams as u_2).a()) + 1
                (laidOutSize.toFloat() / laidOutRange * state.a()).toInt()
            } else {
                state.a()
            }
        }

        /**
         * A content type that already names a charset is kept and its charset is used for
         * encoding. For example, text/plain with no charset becomes text/plain; charset=utf-8 and
         * the string is encoded as UTF-8.
         */
        fun createRequestBody(
            s: String,
            contentType: MediaType,
        ): RequestBody {
            var mediaType: MediaType? = contentType
            var charset: Charset = Charsets.UTF_8

            val contentCharset = contentType.charset(null)
            if (contentCharset == null) {
                // toMediaTypeOrNull returns null for an unparsable string, and the body is then
                // built with no media type.
                mediaType = "$contentType; charset=utf-8".toMediaTypeOrNull()
            } else {
                charset = contentCharset
            }
            val bytes = s.toByteArray(charset)
            // The full byte range is passed, from offset 0 to bytes.size.
            return bytes.toRequestBody(mediaType, 0, bytes.size)
        }

        /**
         * Both h() results are read before either conditional u call. The order of the calls on
         * the reader is therefore fixed: u(3), u(8), h(), h(), then u(5) and u(6) only for set
         * flags.
         */
        fun skipHeaderFlags(bitArray: M) {
            bitArray.u(3)
            bitArray.u(8)
            val hasTe = bitArray.h()
            val hasRnd = bitArray.h()
            if (hasTe) {
                bitArray.u(5)
            }
            if (hasRnd) {
                bitArray.u(6)
            }
        }

        /**
         * Branches on i(2). Type 0 ends after u(6). Type 1 calls u with 7 per dimension, so an
         * escaped value of 2 gives 3 dimensions and u(21).
         */
        fun skipTransform(bitArray: M) {
            val transformType = bitArray.i(2)

            if (transformType == 0) {
                bitArray.u(6)
                return
            } else {
                // A -1 from readEscapedValue makes this 0, so type 1 passes 0 and the type 2
                // loop runs no times.
                val translationNumDimensions =
                    readEscapedValue(
                        bitArray,
                        5,
                        8,
                        16,
                    ) + 1
                // Any other type still consumes the readEscapedValue call above and nothing
                // more.
                if (transformType == 1) {
                    bitArray.u(translationNumDimensions * 7)
                    return
                } else if (transformType == 2) {
                    val upscaleReduction: Int
                    val assignmentBits: Int
                    val scaleFactorBits: Int
                    // A clear bit selects reduction 5 with widths 5 and 6; a set bit selects
                    // reduction 1 with widths 7 and 8.
                    if (!bitArray.h()) {
                        upscaleReduction = 5
                        assignmentBits = 5
                        scaleFactorBits = 6
                    } else {
                        upscaleReduction = 1
                        assignmentBits = 7
                        scaleFactorBits = 8
                    }
                    var dimension = 0
                    while (dimension < translationNumDimensions) {
                        // scale is reset for every entry. When the h() below is true, scale stays
                        // 0, so the check after the branch stops before its h() and reads no bit.
                        var scale = 0
                        if (bitArray.h()) {
                            bitArray.u(7)
                        } else {
                            // The i(assignmentBits) read happens only when i(2) returned 3,
                            // because && stops early.
                            if (bitArray.i(2) == 3 &&
                                bitArray.i(assignmentBits) * upscaleReduction != 0
                            ) {
                                bitArray.t()
                            }
                            scale = bitArray.i(scaleFactorBits) * upscaleReduction
                            // With reduction 5, i(6) returning 36 gives scale 180, which calls t()
                            // only once, at the end of this branch.
                            if (scale != 0 && scale != 180) {
                                bitArray.t()
                            }
                            bitArray.t()
                        }
                        // A set bit here also skips the next entry
                        if (scale != 0 && scale != 180 && bitArray.h()) {
                            dimension++
                        }
                        dimension++
                    }
                }
            }
        }

        // Reads [width] bits; while all read bits are set, the next width is read and added.
        // Returns -1 when the data runs out.
        fun readEscapedValue(
            bitArray: M,
            width: Int,
            escapeWidth: Int,
            secondEscapeWidth: Int,
        ): Int {
            // Passes k_2.b whether every width is at most 31.
            k_2.b(Math.max(Math.max(width, escapeWidth), secondEscapeWidth) <= 31)
            // IntMath.checkedAdd throws ArithmeticException when the sum overflows Int; only that
            // check matters here. For widths 5, 8 and 16 the sum is 31 + 255 + 65536.
            IntMath.checkedAdd(
                IntMath.checkedAdd((1 shl width) - 1, (1 shl escapeWidth) - 1),
                1 shl secondEscapeWidth,
            )
            if (bitArray.b() < width) return -1
            var value = bitArray.i(width)
            // For width 5, a first value of 31 triggers the escape. An escape value of 255 at
            // width 8 then adds the 16-bit value, so the largest result is 31 + 255 + 65535 =
            // 65821.
            if (value == (1 shl width) - 1) {
                if (bitArray.b() < escapeWidth) return -1
                val bigVal = bitArray.i(escapeWidth)
                value += bigVal
                if (bigVal == (1 shl escapeWidth) - 1) {
                    if (bitArray.b() < secondEscapeWidth) return -1
                    value += bitArray.i(secondEscapeWidth)
                }
            }
            return value
        }

        @Throws(IOException::class)
        fun getImageType(
            parsers: ArrayList<ImageHeaderParser>,
            inputStream: InputStream?,
            arrayPool: ArrayPool,
        ): ImageHeaderParser.ImageType {
            // A stream without mark support is wrapped in a RecyclableBufferedInputStream drawing
            // buffers from arrayPool, so that reset can rewind it.
            if (inputStream == null) return ImageHeaderParser.ImageType.UNKNOWN
            else {
                var stream: InputStream = inputStream
                // Passed to mark as the read limit, 5 × 1024 × 1024 bytes, within which reset can
                // rewind after a parser reads.
                val markCap = 5242880
                if (!stream.markSupported()) {
                    stream = RecyclableBufferedInputStream(stream, arrayPool)
                }

                stream.mark(markCap)
                // Parsers are tried in list order and the first non-UNKNOWN type wins. Because
                // forEach is inline, the return ends getImageType itself. An empty list yields
                // UNKNOWN.
                parsers.forEach {
                    try {
                        val type = it.getType(stream)
                        if (type != ImageHeaderParser.ImageType.UNKNOWN) return type
                    } finally {
                        // Runs after every parser, whether it returned or threw, so the next
                        // parser starts at the marked position.
                        stream.reset()
                    }
                }
                return ImageHeaderParser.ImageType.UNKNOWN
            }
        }

        @Throws(IOException::class)
        fun getImageTypeFromBuffer(
            parsers: ArrayList<ImageHeaderParser>,
            byteBuffer: ByteBuffer?,
        ): ImageHeaderParser.ImageType {
            if (byteBuffer != null) {
                // Each parser gets the same buffer, and its position is set back to 0 afterwards.
                // The cast to Buffer binds the call to Buffer.position(int), which exists on every
                // Java version.
                parsers.forEach {
                    try {
                        val type = it.getType(byteBuffer)
                        if (type != ImageHeaderParser.ImageType.UNKNOWN) return type
                    } finally {
                        (byteBuffer as Buffer).position(0)
                    }
                }
            }
            return ImageHeaderParser.ImageType.UNKNOWN
        }

        @Throws(IOException::class)
        fun getOrientation(
            parsers: ArrayList<ImageHeaderParser>,
            inputStream: InputStream?,
            arrayPool: ArrayPool,
        ): Int {
            // Uses the same mark, reset and first-match scheme as getImageType, but compares
            // against UNKNOWN_ORIENTATION and also hands arrayPool to each parser.
            if (inputStream == null) return ImageHeaderParser.UNKNOWN_ORIENTATION
            else {
                var stream: InputStream = inputStream
                val markCap = 5242880
                if (!stream.markSupported()) {
                    stream = RecyclableBufferedInputStream(stream, arrayPool)
                }

                stream.mark(markCap)
                parsers.forEach {
                    try {
                        val type = it.getOrientation(stream, arrayPool)
                        if ((type != ImageHeaderParser.UNKNOWN_ORIENTATION)) return type
                    } finally {
                        stream.reset()
                    }
                }
                return ImageHeaderParser.UNKNOWN_ORIENTATION
            }
        }

        fun combineGroups(
            first: g_2?,
            second: Array<String>?,
            groupsByIdentifier: Map<String, g_2>,
        ): g_2? {
            // With first null: a null second gives null, and one identifier gives its map entry,
            // which is null if the key is absent. Several identifiers give a new g_2 with each
            // entry passed to a(). An empty array falls to the else branch and returns the null
            // first.
            if (first == null) {
                return when {
                    second == null -> {
                        null
                    }
                    (second.size == 1) -> {
                        groupsByIdentifier[second[0]]
                    }
                    second.size > 1 -> {
                        val newGroup = g_2()
                        second.forEach { newGroup.a(groupsByIdentifier[it]) }
                        newGroup
                    }
                    else -> first
                }
            } else {
                // A non-null first is always returned as the same object. Each looked-up entry,
                // null for unknown identifiers, goes to its a(). For example, ["x", "y"] calls
                // a(map["x"]) and then a(map["y"]). A null or empty second leaves it untouched.
                return when {
                    second != null && (second.size == 1) -> {
                        first.a(groupsByIdentifier[second[0]])
                        first
                    }
                    second != null && (second.size > 1) -> {
                        second.forEach { first.a(groupsByIdentifier[it]) }
                        first
                    }
                    else -> first
                }
            }
        }

        fun saveCloudBridgeCredentials(data: HashMap<String, Any?>) {
            val cloudBridgeCredentials =
                s_2.a()
                    .getSharedPreferences(
                        "com.facebook.sdk.CloudBridgeSavedCredentials",
                        Context.MODE_PRIVATE,
                    ) ?: return

            // The method returns before editing if any of the three keys is missing or maps to
            // null, so either all three values are written or none are. Each value is stored
            // through toString.
            val datasetID = data["dataset_id"] ?: return
            val endpoint = data["endpoint"] ?: return
            val accessKey = data["access_key"] ?: return
            with(cloudBridgeCredentials.edit()) {
                putString("dataset_id", datasetID.toString())
                putString("endpoint", endpoint.toString())
                putString(
                    "access_key",
                    accessKey.toString(),
                )
                // SharedPreferences.Editor.apply updates memory at once and writes to disk in the
                // background, without reporting failure.
                apply()
            }
            // The access key value is never handed to the log call; a fixed placeholder stands in
            // its place.
            A_2.c.K(
                F_2.APP_EVENTS,
                "b5.b",
                " \n\nSaving Cloudbridge settings from saved Prefs: \n================" +
                    "\n DATASETID: %s\n URL: %s \n ACCESSKEY: %s \n\n ",
                datasetID,
                endpoint,
                "<redacted>",
            )
        }

        /**
         * Compares class objects exactly, so a subtype return does not match. Int::class.java is
         * the primitive int class, so it matches a method returning int.
         */
        fun hasReturnType(
            inMethod: Method,
            returnType: KClass<*>,
        ): Boolean {
            return inMethod.returnType == returnType.java
        }

        /**
         * Zero elements give emptySet and one gives an immutable singleton. More go into a
         * LinkedHashSet that keeps first-insertion order and drops duplicates, so setOf(1, 2, 1)
         * gives [1, 2].
         */
        fun <T> setOf(vararg elements: T): Set<T> {
            return when (elements.size) {
                0 -> emptySet()
                1 -> {
                    Collections.singleton(elements[0])
                }
                else -> {
                    linkedSetOf(*elements)
                }
            }
        }

        fun <T> hashSetOf(vararg elements: T): HashSet<T> {
            // The full qualification keeps this call from resolving to this same method and
            // recursing.
            return kotlin.collections.hashSetOf(*elements)
        }

        // Collects Fingerprint
        fun collectDeviceFingerprint(context: Context): Fingerprint {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Gets raw signals
            val osName = "android"
            val dm = DisplayMetrics().also { wm.defaultDisplay.getMetrics(it) }
            val model = Build.MODEL
            val brand = Build.BRAND
            val osVer = Build.VERSION.RELEASE
            val sdkInt = Build.VERSION.SDK_INT
            val resOX = dm.widthPixels
            val resOY = dm.heightPixels
            val density = dm.density
            val locale = Locale.getDefault().toLanguageTag()
            val timezone = TimeZone.getDefault().id

            // The ANDROID_ID is only handed to Fingerprint and is not part of the hashed string.
            val androidId =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

            // ---- Hash the signals ----
            // Joins the signals in a fixed order.
            val sdkIntVal = "$sdkInt"
            val resolutionVal = "${resOX} x ${resOY}"
            val densVal = "$density"
            val manufacturer = Build.MANUFACTURER
            val device = Build.DEVICE
            val hardware = Build.HARDWARE
            // Twelve values are joined with "|", and resolution appears as, for example, "1080 x
            // 2340". Changing any value's format or position changes every resulting fingerprint.
            val raw =
                listOf(
                    osName,
                    model,
                    brand,
                    osVer,
                    sdkIntVal,
                    resolutionVal,
                    densVal,
                    locale,
                    timezone,
                    manufacturer,
                    device,
                    hardware,
                )
                    .joinToString("|")

            // Hashes the signals
            val hashBytes =
                MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
            // The hex form of the SHA-256 digest is cut to its first 32 characters.
            val fingerprint =
                hashBytes.joinToString("", transform = app.install.HexByteFormatter).take(32)

            // Detect emulator heuristically
            val fp = Build.FINGERPRINT
            // A single matching test marks the device as an emulator, and the map below stores the
            // opposite as isPhysicalDevice.
            val isEmulator =
                fp.startsWith("generic") ||
                    fp.startsWith("unknown") ||
                    model.contains("google_sdk") ||
                    model.contains("Emulator") ||
                    model.contains("Android SDK built for x86") ||
                    manufacturer.contains("Genymotion") ||
                    (brand.startsWith("generic") && device.startsWith("generic")) ||
                    "google_sdk" == Build.PRODUCT

            val map =
                mapOf(
                    "manufacturer" to manufacturer,
                    "device" to device,
                    "hardware" to hardware,
                    "product" to Build.PRODUCT,
                    "board" to Build.BOARD,
                    "isPhysicalDevice" to !isEmulator,
                )
            return Fingerprint(
                fingerprint,
                osName,
                model,
                brand,
                osVer,
                sdkInt,
                resOX,
                resOY,
                density,
                locale,
                timezone,
                androidId,
                map,
            )
        }

        /**
         * Exceptions other than these two reflection failures pass through. crossinline stops
         * block from returning out of the caller, even after inlining.
         */
        inline fun guardReflection(
            tag: String?,
            crossinline block: () -> Boolean,
        ): Boolean {
            return try {
                val result = block()
                // A false result is logged only when a tag is given; a caught exception is always
                // logged, with an empty suffix for a null tag.
                if (!result && tag != null) Log.e("ReflectionGuard", tag)
                result
            } catch (_: ClassNotFoundException) {
                Log.e("ReflectionGuard", "ClassNotFound: ${tag ?: ""}")
                false
            } catch (_: NoSuchMethodException) {
                Log.e("ReflectionGuard", "NoSuchMethod: ${tag ?: ""}")
                false
            }
        }
    }
}
