// Stands in for the media library's argument assertion.
package checks

object Checks {
  fun checkArgument(expression: Boolean) {
    if (!expression) throw IllegalArgumentException()
  }
}
