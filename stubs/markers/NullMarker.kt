// Stand-in for the flow library's null symbol.
package markers

object NullMarker {
    val symbol = Any()
}
