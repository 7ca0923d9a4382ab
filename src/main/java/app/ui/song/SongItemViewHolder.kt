/*
 * Fills one song row in a list: name and artist in a language-specific bold typeface, favorite and
 * badge visibility, and the artist photo loaded with Glide. A tap on the row passes the song to
 * SongResultListener. Text colors are resolved once per holder. setSortType then recolors the name
 * or artist to mark the active sort field. The class is open, and subclasses get defaultColor,
 * divider and secondaryColor. unbind removes only the row click listener.
 */
package app.ui.song

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.getColorCompat
import evolution.studio.evoclubuserseries.application.utils.itemContext
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import app.fonts.FontManager
import listener.SongResultListener
import app.song.Song

open class SongItemViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {

    /**
     * These three colors are read once when the holder is created, then reused on every
     * setSortType call.
     */
    protected val defaultColor: Int = getColorCompat(itemContext, R.color.colorDefault)
    private val mainTextColor: Int = getColorCompat(itemContext, R.color.text_main)
    private val secondTextColor: Int = getColorCompat(itemContext, R.color.text_second)

    private val parentContainer: View = itemView.findViewById(R.id.parent_container)
    private val artistImage: ImageView = itemView.findViewById(R.id.artist_image)
    private val songNameText: TextView = itemView.findViewById(R.id.song_name_text)
    private val artistNameText: TextView = itemView.findViewById(R.id.artist_name_text)
    /**
     * The badge and divider are nullable because findViewById returns null when the inflated
     * layout lacks that id; all uses go through safe calls.
     */
    private val newBadge: View? = itemView.findViewById(R.id.song_new_image)
    private val favoriteImage: ImageView = itemView.findViewById(R.id.song_favorite_image)
    protected val divider: View? = itemView.findViewById(R.id.divider)

    private val itemContext: Context get() = itemView.context

    fun bind(song: Song, listener: SongResultListener) {
        bindSong(song)
        // The same drawable appears while loading and on error, so a row never shows an empty
        // image slot.
        Glide.with(artistImage)
            .load(song.photo.small)
            .centerCrop()
            .placeholder(R.drawable.img_holder_list_medium)
            .error(R.drawable.img_holder_list_medium)
            .into(artistImage)
        parentContainer.setOnClickListener { onItemClick(listener, song, it) }
    }

    open fun setSortType(sortType: SortOrder) {
        // With SONG the name gets defaultColor and the artist the secondary color. With ARTIST the
        // name gets the main color and the artist defaultColor. Any other order uses main and
        // secondary.
        songNameText.setTextColor(if (sortType == SortOrder.SONG) defaultColor else mainTextColor)
        artistNameText.setTextColor(if (sortType == SortOrder.ARTIST) defaultColor else secondTextColor)
    }

    // Passing true hides the divider but keeps its space
    fun setDividerHidden(hidden: Boolean) {
        divider?.let { it.visibility = if (hidden) View.INVISIBLE else View.VISIBLE }
    }

    val parentView: View get() = parentContainer

    private fun bindSong(song: Song) {
        val typeface: Typeface = FontManager.getInstance(itemContext).getBoldTypeface(song.languageSlug)
        songNameText.text = song.name
        songNameText.typeface = typeface
        artistNameText.text = song.artistName
        artistNameText.typeface = typeface
        favoriteImage.visibility = if (song.isSelected) View.VISIBLE else View.GONE
        // The badge follows isLocked, not any notion of novelty.
        newBadge?.visibility = if (song.isLocked) View.VISIBLE else View.GONE
    }

    override fun unbind() {
        parentContainer.setOnClickListener(null)
    }

    protected val secondaryColor: Int get() = secondTextColor

    companion object {
        /**
         * Forwards the song bound when the listener was set, so a stale listener after rebind
         * would report the old song until bind replaces it.
         */
        private fun onItemClick(listener: SongResultListener, song: Song, v: View) {
            listener.onSongSelected(song)
        }
    }
}
