/*
 * Adds a section-index visibility flag and a settable section map to ReleasingAdapter, derives
 * one-letter section keys from names, and leaves per-position section titles to subclasses.
 */
package app.adapter4

import android.util.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import app.adapter3.ReleasingAdapter
import java.util.Locale

abstract class IndexedAdapter<VH : RecyclerView.ViewHolder> : ReleasingAdapter<VH>() {
    private var indexVisible = false
    private var sectionIndex: ArrayMap<String, Int>? = null

    fun isIndexVisible() = indexVisible
    fun setIndexVisible(visible: Boolean) { indexVisible = visible }
    fun setSectionIndex(index: ArrayMap<String, Int>?) { sectionIndex = index }

    // Returns only the first character, upper-cased.
    fun getSectionKey(name: String): String {
        // An empty name throws StringIndexOutOfBoundsException. "bach" gives "B", and Locale.ROOT
        // keeps that result the same under every device locale.
        return name.substring(0, 1).uppercase(Locale.ROOT)
    }

    abstract fun getSectionTitle(position: Int): String
}
