// Stand-in for the barcode library's one-dimensional writer: hands on to zxing, at its natural size.
package writers

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import java.util.EnumMap

class CodeWriter(val kind: Int) {
    @Suppress("UNCHECKED_CAST")
    fun encode(contents: String, format: Int, hints: EnumMap<*, *>?): BitMatrix =
        MultiFormatWriter().encode(contents, BarcodeFormat.entries[format - 1], 0, 0, hints as Map<EncodeHintType, *>?)
}
