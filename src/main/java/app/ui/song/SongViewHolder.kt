/*
 * Binds a plain song row: caller-supplied text and background colors, the song name, and favorite
 * and locked indicators. It installs the caller's click listener, which unbind removes.
 */
package app.ui.song

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import app.song.Song
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.DimensionUtils

class SongViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {

    private val container: View = itemView.findViewById(R.id.parent_container)
    private val nameText: TextView = itemView.findViewById(R.id.song_name_text)
    private val newImage: View = itemView.findViewById(R.id.song_new_image)
    private val favoriteImage: View = itemView.findViewById(R.id.song_favorite_image)

    fun bind(
        item: Song,
        @ColorInt textColor: Int,
        @ColorInt backgroundColor: Int,
        clickListener: View.OnClickListener
    ) {

        // The colors come from the caller rather than a theme, so each bind must supply them.
        container.setBackgroundColor(backgroundColor)
        nameText.setTextColor(textColor)
        nameText.text = item.name

        // Elevation is set on every bind from a 0 dp conversion through DimensionUtils.
        container.elevation = DimensionUtils.dpToPx(itemView.context, 0F).toFloat()

        // GONE removes the icon's space entirely, unlike INVISIBLE.
        favoriteImage.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        // The "new" badge is visible exactly when item.isLocked is true, and hidden for unlocked
        // songs.
        newImage.visibility = if (!item.isLocked) View.GONE else View.VISIBLE

        container.setOnClickListener(clickListener)
    }

    override fun unbind() {
        container.setOnClickListener(null)
    }

}
