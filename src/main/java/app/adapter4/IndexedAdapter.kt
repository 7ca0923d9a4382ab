package app.adapter4

import android.util.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import app.adapter3.ReleasingAdapter
import java.util.Locale

abstract class IndexedAdapter<VH : RecyclerView.ViewHolder> : ReleasingAdapter<VH>() {
    var isIndexVisible = false
    var sectionIndex: ArrayMap<String, Int>? = null

    // Returns only the first character, upper-cased.
    fun String.capitalize(): String {
        // Throws StringIndexOutOfBoundsException on an empty string; Locale.ROOT keeps the result
        // the same on every device locale.
        return this.substring(0, 1).toUpperCase(Locale.ROOT)
    }

    abstract fun getSectionTitle(position: Int): String
}
