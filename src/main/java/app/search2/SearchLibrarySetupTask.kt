/*
 * Runs the search library setup for one path on a background thread through AsyncTask. The
 * constructor requires the context to implement SearchLibraryHost, and both the context and the
 * host are held only weakly, so once the host has been collected the task does nothing. A failed
 * setup is logged only while the context is still alive.
 */
package app.search2

import android.content.Context
import android.os.AsyncTask
import app.search.SearchLibraryHost
import evolution.studio.evoclubuserseries.application.utils.LogUtils.logError
import java.lang.ref.WeakReference

class SearchLibrarySetupTask(context: Context, private val path: String) :
    AsyncTask<Void?, Void?, Void?>() {

    private val contextRef: WeakReference<Context> = WeakReference(context)
    private var listenerRef: WeakReference<SearchLibraryHost>?

    override fun doInBackground(vararg params: Void?): Void? {
        // Returns at once if the host was garbage collected before the task ran.
        val listener = listenerRef?.get() ?: return null
        if (!listener.setupSearchLibrary(this.path)) {
            if (contextRef.get() != null) {
                logError("Setup search library not successful")
            }
        }
        return null
    }

    init {
        // The context itself must provide the search library setup
        if (context is SearchLibraryHost) {
            this.listenerRef = WeakReference(context)
        } else {
            throw ClassCastException("$context need implement " + SearchLibraryHost::class.java.simpleName)
        }
    }
}
