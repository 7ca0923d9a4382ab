/*
 * Binds a list of playlists to collection rows, one row for each item, with no header. Every
 * holder gets the same click listener.
 */
package app.collection

import android.view.ViewGroup
import app.adapter3.ListAdapter
import app.song.Playlist
import app.ui.song.CollectionViewHolder
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout
import listener.CollectionClickListener

class SongAdapter(
    private val clickListener: CollectionClickListener<Playlist>
) : ListAdapter<Playlist, CollectionViewHolder>() {

    override fun onBindViewHolder(
        holder: CollectionViewHolder,
        position: Int
    ) {
        // A position outside items leaves the holder unbound.
        val item =
            items.getOrNull(position) ?: return
        holder.bind(item, clickListener)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = CollectionViewHolder(parent.inflateLayout(R.layout.item_collection))

    override fun getItemCount() = items.size
}
