/*
 * Shows one search suggestion whose icon and text depend on the UiState variant. InfoMessage and
 * ErrorMessage show their own text, and Idle shows a fixed "near" label. A click passes the whole
 * state back through the adapter's callback, and unbind removes the handler.
 */
package app.ui.song

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SearchQueryAdapter
import app.song.UiState
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.getDrawableCompat

class SearchQueryViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {

    private val context get() = itemView.context

    private val container: ViewGroup = view.findViewById(R.id.item_search_query_container)
    private val image: ImageView = view.findViewById(R.id.item_search_query_image)
    private val text: TextView = view.findViewById(R.id.item_search_query_text)

    fun bind(state: UiState, searchQueryCallback: SearchQueryAdapter.SearchQueryCallback) {
        container.setOnClickListener { searchQueryCallback.onSearchQueryClick(state) }

        // This when is used as an expression without else, so it must cover every UiState variant.
        // Adding a variant will not compile until it is handled here and below.
        val imageId = when (state) {
            is UiState.Message.InfoMessage -> R.drawable.ic_history
            is UiState.Message.ErrorMessage -> R.drawable.ic_search
            is UiState.Idle -> R.drawable.ic_near
        }
        // The image is replaced on every bind, so recycled rows never keep a stale icon.
        image.setImageDrawable(context.getDrawableCompat(imageId))

        text.text = when (state) {
            is UiState.Message.InfoMessage -> state.text
            is UiState.Message.ErrorMessage -> state.text
            is UiState.Idle -> context.getString(R.string.search_query_near)
        }
    }

    override fun unbind() {
        container.setOnClickListener(null)
    }

}
