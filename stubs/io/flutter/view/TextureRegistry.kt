// Stand-in for Flutter's TextureRegistry: the engine's textures that a plug-in draws into.
package io.flutter.view

import android.graphics.SurfaceTexture

fun interface TextureRegistry {
  fun createSurfaceTexture(): SurfaceTextureEntry

  interface SurfaceTextureEntry {
    fun id(): Long
    fun surfaceTexture(): SurfaceTexture
    fun release()
  }
}
