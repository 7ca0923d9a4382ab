package eventbus

import android.os.Handler
import android.os.Looper

class MainThreadBus : c7.b_2() {

    /**
     * Bound to the main looper no matter which thread constructs the bus.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Events posted from other threads are re-posted on the main thread.
    override fun i(event: Any) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.i(event)
        } else {
            // Re-enters i from the handler, now on the main looper, so the check passes.
            mainHandler.post { i(event) }
        }
    }
}
