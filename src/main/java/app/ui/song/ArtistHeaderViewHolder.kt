/*
 * Renders an artist header row. bind paints the container with the second color and shows the
 * artist bitmap when one is usable. It styles the name and song count in the main color, tints a
 * note icon, and lays a bottom-to-top gradient of the second color over the gradient view. unbind
 * clears the header image, so a recycled holder no longer points at the bitmap it was given.
 */
package app.ui.song

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import app.fonts.FontManager
import app.song.Artist
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.ColorUtils
import evolution.studio.evoclubuserseries.application.utils.itemContext

class ArtistHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {

    private val headerContainer: View = itemView.findViewById(R.id.artist_header_container)
    private val headerImage: ImageView = itemView.findViewById(R.id.artist_header_image)
    private val gradientView: View = itemView.findViewById(R.id.artist_header_gradient_view)
    private val headerNameText: TextView = itemView.findViewById(R.id.artist_header_name_text)
    private val noteImage: ImageView = itemView.findViewById(R.id.artist_header_note_image)
    private val headerCountText: TextView = itemView.findViewById(R.id.artist_header_count_text)

    /**
     * The bottom edge is bgColor and it fades to fully transparent at the top. Because bind passes
     * the same secondColor used for the container, the fade meets the container background without
     * a visible seam.
     */
    private fun applyGradient(@ColorInt bgColor: Int) {
        val gradientColors = intArrayOf(bgColor, Color.TRANSPARENT)
        val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradientColors)
        gradientDrawable.cornerRadius = 0f
        gradientView.background = gradientDrawable
    }

    fun bind(item: Artist, @ColorInt mainColor: Int, @ColorInt secondColor: Int, artistImage: Bitmap?) {
        headerContainer.setBackgroundColor(secondColor)

        // A null or recycled bitmap is skipped rather than drawn. The image view then keeps
        // whatever it showed before, which is nothing after unbind.
        if (artistImage != null && !artistImage.isRecycled)
            headerImage.setImageBitmap(artistImage)

        // The bold typeface is picked per artist from languageSlug, and the name text reuses it.
        val typeface = FontManager.getInstance(itemContext).getBoldTypeface(item.languageSlug)
        with(headerNameText) {
            setTypeface(typeface)
            setTextColor(mainColor)
            text = item.name
        }

        with(headerCountText) {
            setTextColor(mainColor)
            // The count is shown as a bare number with no plural wording, for example 12 becomes
            // "12".
            text = item.songCount.toString()
        }

        val tintedDrawable = ColorUtils.getTintedDrawable(itemView.context, mainColor, R.drawable.ic_song_note)
        noteImage.setImageDrawable(tintedDrawable)

        // This runs last, so the gradient always follows the secondColor of the current bind.
        applyGradient(secondColor)
    }

    override fun unbind() {
        headerImage.setImageBitmap(null)
    }

}
