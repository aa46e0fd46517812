package app.install

public object HexByteFormatter : (Any?) -> String {
    /**
     * Formats a signed byte as two lowercase hexadecimal characters.
     */
    override fun invoke(p1: Any?): String {
        // Input that is not a Number throws. toByte keeps the low 8 bits, so 255 becomes -1, which
        // prints as "ff".
        return java.lang.String.format("%02x", (p1 as Number).toByte())
    }
}
