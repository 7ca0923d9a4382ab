/*
 * Renders a queue entry with its table label, song and artist names in a language-specific bold
 * font, a favorite marker, and a status line. It also shows a Glide-loaded artist photo.
 * isCurrentOrder decides whether the row matches currentOrder, which drives the mask's selected
 * state and is passed to the click listener. bindDetails fills the text, bind adds the image,
 * divider and click handler, and unbind removes the handler.
 */
package app.ui.song

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fonts.FontManager
import app.song.SongQueue
import com.bumptech.glide.Glide
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.TimeUtils
import evolution.studio.evoclubuserseries.application.utils.getColorCompat
import evolution.studio.evoclubuserseries.presentation.view.RoundImageView

class RankedSongViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {

    /**
     * This is read from itemView on each access instead of being stored.
     */
    private val context get() = itemView.context

    private val container: View = itemView.findViewById(R.id.parent_container)
    private val artistImage: RoundImageView = itemView.findViewById(R.id.artist_image)
    private val maskImage: View = itemView.findViewById(R.id.mask_image)
    private val orderNumberText: TextView = itemView.findViewById(R.id.order_number_text)
    private val artistNameText: TextView = itemView.findViewById(R.id.artist_name_text)
    private val songNameText: TextView = itemView.findViewById(R.id.song_name_text)
    private val orderTimeText: TextView = itemView.findViewById(R.id.order_time_text)
    private val divider: View = itemView.findViewById(R.id.divider)
    private val favoriteImage: ImageView = itemView.findViewById(R.id.song_favorite_image)

    /**
     * Only a numeric table equal to currentOrder counts as current. For example, "12" with
     * currentOrder 12 gives true, "A3" gives false because toIntOrNull returns null, and "KJ" is
     * always false.
     */
    private fun isCurrentOrder(item: SongQueue, currentOrder: Int): Boolean {
        val songKey = item.table.toIntOrNull()
        return item.table != "KJ" && songKey != null && songKey == currentOrder
    }

    private fun bindDetails(item: SongQueue, showNowPlaying: Boolean, currentOrder: Int) {
        val isCurrent = isCurrentOrder(item, currentOrder)

        // The selected state lets the mask's drawable mark the current entry.
        maskImage.isSelected = isCurrent
        orderNumberText.text = item.table

        val typeface = FontManager.getInstance(context).getBoldTypeface(item.song.languageSlug)
        songNameText.text = item.song.name
        songNameText.typeface = typeface
        artistNameText.text = item.song.artistName
        artistNameText.typeface = typeface

        favoriteImage.visibility = if (item.song.isSelected) View.VISIBLE else View.GONE

        // The branches are checked in order, so a crazy entry shows order_crazy even when time is
        // 0.0. A time of exactly 0.0 shows order_now_play only when showNowPlaying is set, and
        // otherwise leaves the line empty. Any other time is formatted as a duration.
        orderTimeText.text = when {
            item.isCrazy -> context.getString(R.string.order_crazy)
            item.time == 0.0 -> {
                if (showNowPlaying)
                    context.getString(R.string.order_now_play) else ""
            }
            else -> TimeUtils.formatDuration(context, item.time)
        }

        // Red marks crazy entries. The color is reset for every other entry so recycled rows do
        // not stay red.
        val color = if (item.isCrazy) Color.RED else context.getColorCompat(R.color.text_second)
        orderTimeText.setTextColor(color)
    }

    fun bind(
        item: SongQueue,
        showNowPlaying: Boolean,
        currentOrder: Int,
        lastPosition: Boolean,
        itemClickListener: OnRankedSongClickListener
    ) {
        bindDetails(item, showNowPlaying, currentOrder)

        Glide.with(artistImage)
            .load(item.song.photo.small)
            .centerCrop()
            .placeholder(R.drawable.img_holder_list_medium)
            .error(R.drawable.img_holder_list_medium)
            .into(artistImage)

        divider.visibility = if (lastPosition) View.INVISIBLE else View.VISIBLE

        // isCurrent is recomputed at click time against the currentOrder captured at bind. A later
        // change of order only reaches the row through a rebind.
        container.setOnClickListener { itemClickListener.onItemClick(item, isCurrentOrder(item, currentOrder)) }
    }

    override fun unbind() {
        container.setOnClickListener(null)
    }

    interface OnRankedSongClickListener {
        fun onItemClick(item: SongQueue, isCurrent: Boolean)
    }

}
