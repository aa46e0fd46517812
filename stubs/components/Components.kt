// Stand-in for the injected components and their modules.
package components

import inputcontent.InputContentBase
import parts.PartProvider

class ComponentModule

class ComponentSource

data class CompositeComponent(
    val first: PartProvider, val second: PartProvider, val third: PartProvider, val fourth: PartProvider,
    val primary: ComponentModule, val secondary: ComponentModule, val content: InputContentBase
)

data class PairedComponent(val source: ComponentSource, val content: InputContentBase)
