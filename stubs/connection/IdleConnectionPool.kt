// Stand-in for the HTTP client's connection pool.
package connection

import java.util.concurrent.TimeUnit
import tasks.TaskScheduler

class IdleConnectionPool(val scheduler: TaskScheduler, val unit: TimeUnit)
