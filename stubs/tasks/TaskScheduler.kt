// Stand-in for the HTTP client's shared task runner.
package tasks

class TaskScheduler {
    companion object {
        val shared = TaskScheduler()
    }
}
