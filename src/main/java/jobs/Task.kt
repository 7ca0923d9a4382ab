/*
 * Base unit of work for a queue. Subclasses implement run, and the queue stamps a timestamp and
 * binds itself once.
 */
package jobs

abstract class Task(val name: String, val isDaemon: Boolean = true) {
    var timestamp = -1L
        private set
    var taskQueue: TaskQueue? = null
        private set
    
    abstract fun run(): Long
    
    internal fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }
    
    internal fun assignQueue(queue: TaskQueue) {
        // Assigning the same queue again is a no-op. A different queue throws.
        if (taskQueue === queue) return
        if (taskQueue != null) throw IllegalStateException("task is in multiple queues")
        taskQueue = queue
    }
    
    override fun toString(): String {
        return name
    }
}
