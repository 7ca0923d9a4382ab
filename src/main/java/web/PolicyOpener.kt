package web

import android.content.Context
import android.content.Intent

/**
 * Opens a page intent (policy, FAQ, a club's site) from a screen; a detached screen (null context)
 * opens nothing.
 */
class PolicyOpener {
    fun open(context: Context?, intent: Intent) {
        context?.startActivity(intent)
    }
}
