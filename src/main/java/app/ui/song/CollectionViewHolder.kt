/*
 * Shows a playlist tile: a pluralized song count, a Glide-loaded cover, and a click that hands the
 * playlist to the listener. unbind removes the click handler.
 */
package app.ui.song

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.song.Playlist
import listener.CollectionClickListener
import com.bumptech.glide.Glide
import evolution.studio.evoclubuserseries.R

class CollectionViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {

    private val container: View = view.findViewById(R.id.parent_container)
    private val image: ImageView = view.findViewById(R.id.collections_image)
    private val countText: TextView = view.findViewById(R.id.song_count_text)

    fun bind(item: Playlist, clickListener: CollectionClickListener<Playlist>) {
        val res = itemView.context.resources
        val count = item.count
        // count is passed twice, once to choose the plural form and once as the format argument.
        // In English, 1 selects the "one" form and 5 the "other" form, each formatted with that
        // number.
        countText.text = res.getQuantityString(R.plurals.song_count, count, count)

        Glide.with(image)
            .load(item.photoUrl)
            .placeholder(R.drawable.img_holder_list_big)
            .error(R.drawable.img_holder_list_big)
            .into(image)

        // Each bind installs a new lambda capturing the current playlist.
        container.setOnClickListener { clickListener.onItemClick(item) }
    }

    override fun unbind() {
        container.setOnClickListener(null)
    }

}
