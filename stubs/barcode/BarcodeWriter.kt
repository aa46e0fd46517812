// Stand-in for the barcode library's writer interface, with format ints (BarcodeFormat ordinal plus one).
package barcode

import java.util.EnumMap
import matrix.BitGrid

interface BarcodeWriter {
    fun encode(contents: String?, format: Int, hints: EnumMap<*, *>?): BitGrid?
}
