package util

import android.app.Activity
import android.os.Bundle

/**
 * Carries a screen's own saved state across re-creation: restore takes it out of the saved
 * instance state, attach binds it to the new activity, save writes it back.
 */
class StateManager {

    private var state = Bundle()

    private var activity: Activity? = null

    fun restore(bundle: Bundle?) {
        bundle?.getBundle(KEY_STATE)?.let { state = it }
    }

    fun attach(activity: Activity) {
        this.activity = activity
    }

    fun save(outState: Bundle) {
        outState.putBundle(KEY_STATE, state)
    }

    private companion object {
        const val KEY_STATE = "util.StateManager.state"
    }
}
