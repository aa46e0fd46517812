// Stand-in for the Facebook SDK's settings: the graph API version.
package sdk

object SdkConfig {
    val instance get() = this

    fun graphApiVersion() = "v17.0"
}
