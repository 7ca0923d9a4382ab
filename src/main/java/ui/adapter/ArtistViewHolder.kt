/*
 * Holds one artist row. bind loads the photo with Glide, sets the name and song count in a bold
 * typeface for the artist's language, and attaches a click listener that reports this artist.
 * unbind detaches only that listener; the image and text stay until the next bind.
 */
package ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fonts.FontManager
import app.song.Artist
import app.ui.song.Unbindable
import com.bumptech.glide.Glide
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.itemContext
import listener.ArtistClickListener

class ArtistViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {

    private val container: View = view.findViewById(R.id.parent_container)
    private val artistImage: ImageView = view.findViewById(R.id.artist_image)
    private val artistName: TextView = view.findViewById(R.id.artist_name_text)
    private val songCount: TextView = view.findViewById(R.id.song_count_text)

    private val context: Context
        get() = itemView.context

    private fun bindArtist(artist: Artist) {
        // One typeface, picked by languageSlug, is applied to both the name and the count text.
        val fontManager = FontManager.getInstance(itemContext)
        val boldTypeface = fontManager.getBoldTypeface(artist.languageSlug)

        artistName.text = artist.name
        artistName.typeface = boldTypeface

        val count = artist.songCount

        // count selects the plural form for the current locale and is also formatted into that
        // string.
        songCount.text = context.resources.getQuantityString(R.plurals.song_count, count, count)
        songCount.typeface = boldTypeface
    }

    fun bind(artist: Artist, clickListener: ArtistClickListener) {
        // The placeholder shows while loading, and the same drawable replaces a failed load.
        Glide
            .with(artistImage)
            .load(artist.photo.small)
            .centerCrop()
            .placeholder(R.drawable.img_holder_list_medium)
            .error(R.drawable.img_holder_list_medium)
            .into(artistImage)

        bindArtist(artist)

        // The lambda captures this artist, so a recycled holder reports the right one only after
        // it is bound again.
        container.setOnClickListener { clickListener.onArtistClicked(artist) }
    }

    override fun unbind() {
        container.setOnClickListener(null)
    }
}
