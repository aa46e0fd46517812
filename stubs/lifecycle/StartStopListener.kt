// Stands in for a library's lifecycle listener (start and stop callbacks).
package lifecycle

interface StartStopListener {
  fun onStart()
  fun onStop()
}
