// Stand-in for the view-state library's error for a state it has no rule for.
package errors

class UnhandledStateException : IllegalStateException()
