/*
 * Shows a checkable language list with an "all" toggle row at position 0, so language index i sits
 * at adapter position i + 1. Selection is kept in each Language's isSelected flag. The header
 * listener sets every flag and refreshes the rows it changed. A row listener sets its own flag and
 * refreshes the header, which recomputes its checked state from all flags on rebind. setSelection
 * fills the flags before handing the list to setItems.
 */
package app.adapter

import android.view.ViewGroup
import app.adapter3.ListAdapter
import app.song.Language
import app.ui.song.LanguageViewHolder
import app.ui.song.LanguageViewHolder.OnLanguageCheckedListener
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout

class LanguageAdapter : ListAdapter<Language, LanguageViewHolder>() {

    private enum class ViewType {
        HEADER,
        ITEM,
    }

    // Header toggle: applies the state to every language row (rows are shifted by one)
    private val headerListener = object : OnLanguageCheckedListener {
        // Only rows whose state differs are changed and refreshed. For example, checking all when
        // languages 1 and 3 are unchecked notifies positions 2 and 4.
        override fun onCheckedChanged(checked: Boolean) {
            items.forEachIndexed { index, language ->
                if (checked != language.isSelected) {
                    language.isSelected = checked
                    notifyItemChanged(index + 1)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        when (ViewType.values()[getItemViewType(position)]) {
            ViewType.HEADER -> {
                // With an empty list, all() returns true, so the header is shown checked.
                val all = items.all { it.isSelected }
                holder.bind(null, all, false, headerListener)
            }

            ViewType.ITEM -> {
                val i = position - 1
                val language = items.getOrNull(i) ?: return
                // The listener keeps the index from bind time. Notifying position 0 makes the
                // header rebind and recheck whether every language is selected.
                val listener = object : OnLanguageCheckedListener {
                    override fun onCheckedChanged(checked: Boolean) {
                        items.getOrNull(i)?.isSelected = checked
                        notifyItemChanged(0)
                    }
                }
                // Only the last language row gets true for the divider argument.
                val divider = i == items.lastIndex
                holder.bind(language, language.isSelected, divider, listener)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        return LanguageViewHolder(parent.inflateLayout(R.layout.item_language))
    }

    // A missing or empty query list selects every language
    fun setSelection(itemList: List<Language>, queryList: List<Language>?): LanguageAdapter {
        for (item in itemList) {
            // A language is selected when its slug matches any entry of a non-empty query list.
            // For example, a query of [a] over languages [a, b] selects only a.
            item.isSelected = queryList?.takeIf { it.isNotEmpty() }?.any { it.slug == item.slug } ?: true
        }
        setItems(itemList)
        return this
    }

    override fun getItemCount(): Int {
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return (if (position == 0) ViewType.HEADER else ViewType.ITEM).ordinal
    }
}
