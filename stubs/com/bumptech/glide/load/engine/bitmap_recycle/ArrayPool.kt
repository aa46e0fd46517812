// Stand-in for Glide's ArrayPool: a pool of byte arrays; nothing here takes from it.
package com.bumptech.glide.load.engine.bitmap_recycle

interface ArrayPool
