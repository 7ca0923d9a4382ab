package dialog2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Base dialog fragment that can dismiss itself three seconds after
 * [startDismissDelay] is called.
 */
abstract class ParentAutoCloseDialogFragment : CloseOnBroadcastFragment() {

    private val scope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Main) }

    private var dismissJob: Job? = null

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending dismiss after the parent's onDestroy cleanup, so it cannot fire later.
        dismissJob?.cancel()
        dismissJob = null
    }

    protected fun startDismissDelay() {
        dismissJob = scope.launch {
            delay(3000)
            // If dialog is null, nothing is dismissed.
            dialog?.dismiss()
        }
    }
}
