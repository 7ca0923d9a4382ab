/*
 * Renders one artist row with a bold name in the artist's language font and a center-cropped small
 * photo loaded by Glide. A click reports the artist to the listener given to bind.
 * setDividerHidden is called separately from bind, and unbind drops the click handler.
 */
package app.ui.song

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fonts.FontManager
import app.song.Artist
import listener.ArtistClickListener
import com.bumptech.glide.Glide
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.itemContext

class ArtistItemViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {

    private val container: View = itemView.findViewById(R.id.parent_container)
    private val image: ImageView = itemView.findViewById(R.id.artist_image)
    private val nameText: TextView = itemView.findViewById(R.id.artist_name_text)
    private val divider: View = itemView.findViewById(R.id.divider)

    private fun bindName(item: Artist) {
        nameText.text = item.name
        nameText.typeface = FontManager.getInstance(itemContext).getBoldTypeface(item.languageSlug)
    }

    fun bind(item: Artist, clickListener: ArtistClickListener) {
        bindName(item)

        // The lambda captures this bind's item, so each rebind replaces the previous handler with
        // one for the new artist.
        container.setOnClickListener { clickListener.onArtistClicked(item) }
        // The same placeholder drawable is shown while loading and on a failed load.
        Glide.with(image)
            .load(item.photo.small)
            .centerCrop()
            .placeholder(R.drawable.img_holder_list_medium)
            .error(R.drawable.img_holder_list_medium)
            .into(image)
    }

    /**
     * INVISIBLE keeps the divider's space, so the row height does not change when it is hidden.
     */
    fun setDividerHidden(hidden: Boolean) {
        divider.visibility = if (hidden) View.INVISIBLE else View.VISIBLE
    }

    override fun unbind() {
        container.setOnClickListener(null)
    }

}
