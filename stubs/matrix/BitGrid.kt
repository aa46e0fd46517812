// Stand-in for the barcode library's bit matrix: zxing's.
package matrix

typealias BitGrid = com.google.zxing.common.BitMatrix
