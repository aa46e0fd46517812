// Stand-in for the analytics SDK's text helpers: hands on to Kotlin's startsWith.
package text

fun startsWith(text: String?, prefix: String, ignoreCase: Boolean): Boolean =
  text?.startsWith(prefix, ignoreCase) ?: false
