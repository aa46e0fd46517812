// Stand-in for the barcode library's format names: format ints are BarcodeFormat ordinals plus one.
package formats

import com.google.zxing.BarcodeFormat

object FormatNames {
    fun nameOf(format: Int) = BarcodeFormat.entries.getOrNull(format - 1)?.name ?: "format $format"
}
