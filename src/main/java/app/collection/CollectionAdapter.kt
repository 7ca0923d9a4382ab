/*
 * Shows a playlist's songs in a RecyclerView, with a header row at position 0 holding the playlist
 * image and one song row after it for each item. Every song position is shifted by one, so adapter
 * position p reads items[p - 1]. collectionItem must be assigned before the header is bound.
 */
package app.collection

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.adapter3.ListAdapter
import app.song.Playlist
import app.song.Song
import app.ui.song.SongItemViewHolder as SongViewHolder2
import com.bumptech.glide.Glide
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout
import listener.SongResultListener

class CollectionAdapter(
    private val clickListener: SongResultListener
) : ListAdapter<Song, RecyclerView.ViewHolder>() {

    /**
     * Read only when position 0 is bound. If it is still unset at that point, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var collectionItem: Playlist

    private enum class ViewType {
        HEADER, ITEM
    }

    /**
     * The extra slot is the header, so an empty song list still shows one row.
     */
    override fun getItemCount(): Int {
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) ViewType.HEADER.ordinal else ViewType.ITEM.ordinal
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is HeaderViewHolder) {
            holder.bind(collectionItem)
        } else if (holder is SongViewHolder2) {
            // Position 3, for example, binds items[2]. A position past the end of the list returns
            // without binding.
            val searchResultEntity =
                items.getOrNull(position - 1) ?: return

            holder.bind(searchResultEntity, clickListener)
            // The divider is hidden only under the last song; with 5 items, that is position 5.
            holder.setDividerHidden(position - 1 == items.lastIndex)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Turns the ordinal from getItemViewType back into the enum constant, because values() is
        // indexed in ordinal order.
        return when (ViewType.values()[viewType]) {
            ViewType.HEADER -> HeaderViewHolder(parent.inflateLayout(
                R.layout.item_collection_header
            ))
            ViewType.ITEM -> SongViewHolder2(parent.inflateLayout(R.layout.item_song))
        }
    }

    private class HeaderViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        private val image : ImageView = view.findViewById(R.id.collections_image)

        fun bind(item: Playlist) {
            // The same drawable is shown while photoUrl loads and if the load fails.
            Glide.with(image)
                .load(item.photoUrl)
                .placeholder(R.drawable.img_holder_list_big)
                .error(R.drawable.img_holder_list_big)
                .into(image)
        }
    }
}
