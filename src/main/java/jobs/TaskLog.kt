/*
 * Task logging helpers. logTask writes the queue name, the message padded to 22 characters and the
 * task name at fine level.
 */
package jobs

internal object TaskLog {
    
    fun logTask(task: Task, queue: TaskQueue, message: String) {
        logTaskMessage(task, queue, message)
    }
    
    /**
     * Rounds half away from zero to µs, ms or s, right-aligned in six characters. For example,
     * 1499999 ns gives (1499999+500000)/1000000 = 1 ms, and -1500 ns gives (-1500-500)/1000 = -2
     * µs.
     */
    fun formatDuration(nanos: Long): String {
        val tookString = when {
            nanos <= -999500000 -> String.format("%6s", "${(nanos - 500000000) / 1000000000} s ")
            nanos <= -999500 -> String.format("%6s", "${(nanos - 500000) / 1000000} ms")
            nanos <= 0 -> String.format("%6s", "${(nanos - 500) / 1000} µs")
            nanos < 999500 -> String.format("%6s", "${(nanos + 500) / 1000} µs")
            nanos < 999500000 -> String.format("%6s", "${(nanos + 500000) / 1000000} ms")
            else -> String.format("%6s", "${(nanos + 500000000) / 1000000000} s ")
        }
        return tookString
    }
    
    private fun logTaskMessage(task: Task, queue: TaskQueue, message: String) {
        TaskScheduler.logger.fine("${queue.name()} ${String.format("%-22s", message)}: ${task.name}")
    }
}
