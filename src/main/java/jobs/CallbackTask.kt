/*
 * Runs a plain callback as a Task under the callback's name and daemon flag.
 */
package jobs

internal class CallbackTask(
    private val callback: () -> Unit,
    name: String,
    daemon: Boolean,
    callbackName: String,
    callbackDaemon: Boolean
) : Task(callbackName, callbackDaemon) {
    
    override fun run(): Long {
        callback()
        return -1L
    }
}
