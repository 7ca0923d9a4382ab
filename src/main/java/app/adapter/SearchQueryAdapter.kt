/*
 * Lists UiState entries as search query rows, each bound with the same SearchQueryCallback.
 * Positions past the end bind nothing.
 */
package app.adapter

import android.view.ViewGroup
import app.adapter3.ListAdapter
import app.song.UiState
import app.ui.song.SearchQueryViewHolder
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout

class SearchQueryAdapter(private val callback: SearchQueryCallback) :
    ListAdapter<UiState, SearchQueryViewHolder>() {

    override fun onBindViewHolder(holder: SearchQueryViewHolder, position: Int) {
        val item = items.getOrNull(position) ?: return
        holder.bind(item, callback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchQueryViewHolder {
        return SearchQueryViewHolder(parent.inflateLayout(R.layout.item_search_query))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Each row holder receives this callback together with its own UiState item.
     */
    interface SearchQueryCallback {
        fun onSearchQueryClick(item: UiState)
    }
}
