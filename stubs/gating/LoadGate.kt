// Stand-in for the gate that lets finished loads through.
package gating

object LoadGate {
    val lock = Any()
    @Volatile
    var open = true
}
