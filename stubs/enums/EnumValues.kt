// Stand-in for the Facebook SDK's enum values helper: the ordinals 1..n.
package enums

object EnumValues {
    fun ordinalsOf(n: Int) = IntArray(n) { it + 1 }
}
