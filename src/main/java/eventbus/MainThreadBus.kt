package eventbus

import android.os.Handler
import android.os.Looper
import com.squareup.otto.Bus

class MainThreadBus : Bus() {

    /**
     * Bound to the main looper no matter which thread constructs the bus.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Events posted from other threads are re-posted on the main thread.
    override fun post(event: Any) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event)
        } else {
            // Re-enters post from the handler, now on the main looper, so the check passes.
            mainHandler.post { post(event) }
        }
    }
}
