// Stand-in for the injection graph's bundle of parts that a composite component is built from.
package assembly

class ComponentSet(
    val firstPart: Any?, val primaryModule: Any?, val secondaryModule: Any?, val secondPart: Any?,
    val thirdPart: Any?, val fourthPart: Any?, val content: Any?
)
