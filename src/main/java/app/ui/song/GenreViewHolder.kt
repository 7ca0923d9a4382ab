/*
 * Shows a genre tile from a SongCategory: a drawable, a name that is localized or not, and a count
 * line. The count line uses song or artist wording depending on showSongCount. The caller's click
 * listener is attached directly and removed in unbind.
 */
package app.ui.song

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.song.SongCategory
import evolution.studio.evoclubuserseries.R

class GenreViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {

    private val container: View = view.findViewById(R.id.parent_container)
    private val image: ImageView = view.findViewById(R.id.genre_image)
    private val nameText: TextView = view.findViewById(R.id.genre_name_text)
    private val countText: TextView = view.findViewById(R.id.song_count_text)

    fun bind(
        item: SongCategory,
        showSongCount: Boolean,
        localized: Boolean,
        clickListener: View.OnClickListener
    ) {
        // item.value is used as a drawable resource id here.
        image.setImageResource(item.value)
        nameText.text = item.getLocalizedName(localized)
        // Both strings take item.sortOrder as the format argument. Only the wording changes
        // between the song and artist forms.
        countText.text = itemView.context.getString(
            if (showSongCount) R.string.genre_count_song else R.string.genre_count_artist, item.sortOrder
        )
        container.setOnClickListener(clickListener)
    }

    override fun unbind() {
        container.setOnClickListener(null)
    }

}
