/*
 * Gathers static helpers for requests, integer checks, character comparison and drawable loading,
 * alongside an abstract frame decoder. decodeFrame checks a frame's buffer before handing it to
 * the subclass's decodeBuffer. The start and stop callbacks are empty defaults. The companion's
 * volatile useNativeDrawables flag is shared across threads; once loadDrawable clears it, later
 * loads take the plain resource path.
 */
package net.ralmero

import lifecycle.StartStopListener

import metadata.DecodedMetadata

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle

import androidx.annotation.NonNull

import checks.Checks
import compat.ContextDrawables
import drawables.ResourceDrawables
import frames.MetadataFrame
import graph.ApiRequest
import graph.ApiToken
import graph.RequestCallback
import graph.SdkContext
import requests.RequestFactory
import session.DeviceSession
import themes.ThemedContextWrapper
import util.Helpers

import java.io.IOException
import java.nio.ByteBuffer
import java.util.Locale

abstract class CompatUtils : StartStopListener {

  @NonNull
  fun decodeFrame(@NonNull frame: MetadataFrame): DecodedMetadata {
    val frameBuffer: ByteBuffer = frame.data
    // Rejects the frame unless its buffer is at position 0 and is backed by an array that starts
    // at offset 0, so array indices line up with buffer indices.
    Checks.checkArgument(frameBuffer.position() == 0 && frameBuffer.hasArray() && frameBuffer.arrayOffset() == 0)
    return decodeBuffer(frame, frameBuffer)
  }

  /** Decodes the [frame] from its backing [buffer]. */
  @NonNull
  abstract fun decodeBuffer(@NonNull frame: MetadataFrame, @NonNull buffer: ByteBuffer): DecodedMetadata

  @Throws(IOException::class)
  abstract fun writeBytes(offset: Int, buffer: ByteArray?, length: Int)

  override fun onStart() {}

  override fun onStop() {}

  companion object {

    @JvmField
    var initialized: Boolean = false

    @JvmField
    var configured: Boolean = false

    @Volatile
    @JvmField
    var useNativeDrawables: Boolean = true

    /** Builds a POST request that uploads the view [tree] to the app indexing endpoint of [appId]. */
    @JvmStatic
    fun newAppIndexingRequest(tree: String?, token: ApiToken?, appId: String?): ApiRequest {
      // The request path is the app id followed by /app_indexing; a null app id is formatted as
      // the text null.
      val request = RequestFactory.newPostRequest(token, String.format(Locale.US, "%s/app_indexing", appId), null, null)
      var params: Bundle? = request.parameters
      // Any parameters the factory already set are kept and added to.
      if (params == null) {
        params = Bundle()
      }
      params.putString("tree", tree)
      val context = SdkContext.applicationContext()
      // If the package manager cannot find this package, an empty version name is sent.
      val versionName: String? = try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        packageInfo.versionName
      } catch (e: PackageManager.NameNotFoundException) {
        ""
      }
      params.putString("app_version", versionName)
      params.putString("platform", "android")
      params.putString("request_type", "app_indexing")
      params.putString("device_session_id", DeviceSession.sessionId())
      request.parameters = params
      request.setCallback(RequestCallback(2))
      return request
    }

    /** Throws an [ArithmeticException] if the sum overflows an [Int]. */
    @JvmStatic
    fun checkedAdd(a: Int, b: Int): Int {
      // Adding in Long cannot overflow, so a mismatch after narrowing back to Int shows that the
      // true sum lies outside Int. For example, Int.MAX_VALUE + 1 gives 2147483648, which narrows
      // to -2147483648 and throws.
      val result = a.toLong() + b
      val castResult = result.toInt()
      if (castResult.toLong() != result) {
        throw ArithmeticException("overflow: checkedAdd($a, $b)")
      }
      return castResult
    }

    /** Throws an [IllegalArgumentException] if [radix] is outside 2..36. */
    @JvmStatic
    fun checkRadix(radix: Int) {
      require(radix in 2..36) { "radix $radix was not in valid range ${2..36}" }
    }

    /** Returns whether [c] is a whitespace or space character. */
    @JvmStatic
    fun isWhitespaceOrSpace(c: Char): Boolean = Character.isWhitespace(c) || Character.isSpaceChar(c)

    @JvmStatic
    fun isEnabled(): Boolean = TlsSocketAdapter.supportedOnDevice

    /** Compares two characters, ignoring case when [ignoreCase] is set. */
    @JvmStatic
    fun equalsIgnoreCase(char1: Char, char2: Char, ignoreCase: Boolean): Boolean {
      if (char1 == char2) {
        return true
      }
      if (!ignoreCase) {
        return false
      }

      // Comparing the upper-case forms first, then the lower-case forms of those, also matches
      // pairs whose upper-case forms differ but fold to the same lower case.
      val upperCaseChar1 = char1.uppercaseChar()
      val upperCaseChar2 = char2.uppercaseChar()
      return (upperCaseChar1 == upperCaseChar2) ||
        (upperCaseChar1.lowercaseChar() == upperCaseChar2.lowercaseChar())
    }

    @JvmStatic
    fun loadThemedDrawable(
      context: Context,
      resId: Int,
      theme: Resources.Theme?
    ): Drawable {
      // With a theme, the drawable is resolved through a wrapper context that carries that theme
      // and its resources' configuration. Without one, the caller's context is used as it is.
      var context = context
      if (theme != null) {
        val themedContext = ThemedContextWrapper(context)
        themedContext.overrideTheme = theme
        themedContext.applyOverrideConfiguration(theme.resources.configuration)
        context = themedContext
      }
      return Helpers.getDrawable(context, resId)
    }

    @JvmStatic
    fun loadDrawable(
      context: Context,
      frameContext: Context,
      resId: Int,
      theme: Resources.Theme?
    ): Drawable? {
      // While native loading is on, the themed load runs first. A missing class turns native
      // loading off for good and falls through. An IllegalStateException is rethrown when both
      // contexts share a package; otherwise the load is retried through ContextDrawables. A
      // missing resource falls through to the plain resource load below, which uses the given
      // theme or else the frame context's own.
      try {
        if (useNativeDrawables) {
          return loadThemedDrawable(frameContext, resId, theme)
        }
      } catch (ignored: NoClassDefFoundError) {
        useNativeDrawables = false
      } catch (e: IllegalStateException) {
        if (context.packageName == frameContext.packageName) {
          throw e
        }
        // Retry with only the frame context.
        return ContextDrawables.getDrawable(frameContext, resId)
      } catch (ignored: Resources.NotFoundException) {
      }
      // Load straight from the frame context's resources.
      return ResourceDrawables.getDrawable(
        frameContext.resources,
        resId,
        theme ?: frameContext.theme
      )
    }

    /** Reduces [value] modulo 65536 into the range 0..65535. */
    @JvmStatic
    fun wrapUnsigned16(value: Int): Int {
      var result = value
      // Kotlin's % keeps the sign of the dividend, so negative results are shifted up. For
      // example, -1 gives -1 and then 65535, while 70000 gives 4464.
      result %= 65536
      if (result < 0) {
        result += 65536
      }
      return result
    }
  }

}
