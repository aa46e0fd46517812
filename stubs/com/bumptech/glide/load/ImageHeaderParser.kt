// Stand-in for Glide's ImageHeaderParser: the parser interface, its image types and orientation constant.
package com.bumptech.glide.load

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import java.io.InputStream
import java.nio.ByteBuffer

interface ImageHeaderParser {
  enum class ImageType { GIF, JPEG, PNG, WEBP, UNKNOWN }

  fun getType(stream: InputStream): ImageType

  fun getType(buffer: ByteBuffer): ImageType

  fun getOrientation(stream: InputStream, pool: ArrayPool): Int

  companion object {
    const val UNKNOWN_ORIENTATION = -1
  }
}
