// Stands in for the media library's metadata input buffer: a frame whose bytes are in data.
package frames

import java.nio.ByteBuffer

class MetadataFrame(val data: ByteBuffer)
