// Stand-in for Glide's RecyclableBufferedInputStream: a mark/reset-capable buffered stream (the JDK's).
package com.bumptech.glide.load.resource.bitmap

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import java.io.BufferedInputStream
import java.io.InputStream

/**
 * The pool is ignored here; Glide's class takes its buffer from it.
 */
class RecyclableBufferedInputStream(stream: InputStream, pool: ArrayPool) : BufferedInputStream(stream)
