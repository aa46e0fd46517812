// Stand-in for the barcode library's writer interface, with format ints (BarcodeFormat ordinal plus one).
package barcode

import com.google.zxing.common.BitMatrix
import java.util.EnumMap

interface BarcodeWriter {
    fun encode(contents: String?, format: Int, hints: EnumMap<*, *>?): BitMatrix?
}
