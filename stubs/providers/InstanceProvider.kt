// Stand-in for the injection library's provider.
package providers

interface InstanceProvider {
    fun provide(): Any
}
