package listui

import android.util.SparseIntArray
import app.auth.AuthCallback
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow

/**
 * Receives the rows of a sectioned list, headers included, and each section's item count keyed by
 * the section's flag.
 */
interface SectionedView : AuthCallback {

    fun setSections(rows: List<ListRow>, indices: SparseIntArray)
}
