// Stand-in for an injected part.
package parts

class PartProvider
