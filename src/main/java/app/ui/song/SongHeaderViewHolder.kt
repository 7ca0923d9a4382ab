/*
 * Fills the header row of a song screen: title, artist, colors, background bitmap, a gradient
 * overlay, a favorite toggle and one inflated row per tone, each with a radio button. Tone
 * selection lives outside the holder in a SongSelectionConnector. bindSongInfoList fills its
 * button list and resets the index, and row clicks move the index. The temp and order buttons read
 * that index only when clicked. They map it to a songId through SongDetails.songInfoList, look for
 * a matching ToneSetting in the SongRecord, and report temp and tone through SongHeaderCallback.
 * unbind clears the bitmap and the temp, order and favorite listeners.
 */
package app.ui.song

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.ColorUtils
import evolution.studio.evoclubuserseries.application.utils.itemContext
import app.fonts.FontManager
import app.song.Song
import app.song.SongDetails
import app.song.SongInfo
import app.song.SongRecord
import app.song.ToneSetting

class SongHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {

    /**
     * Receives the header's user actions. temp and tone arrive as 0 when no matching setting is
     * found.
     */
    interface SongHeaderCallback {
        fun onFavoriteRequested()
        fun onTempSelected(temp: Int, tone: Int, position: Int)
        fun onOrderSelected(song: Song, songId: Int, temp: Int, tone: Int)
    }

    /**
     * Shared selection state. radioButtons is index-aligned with the tone rows because
     * bindSongInfoList clears it and appends one button per row in order.
     */
    interface SongSelectionConnector {
        val radioButtons: MutableList<RadioButton>
        fun getSelectedPosition(): Int
        fun setSelectedPosition(position: Int)
    }

    private val context: Context = view.context
    private val parentContainer: View = itemView.findViewById(R.id.parent_container)
    private val headerImage: ImageView = itemView.findViewById(R.id.song_header_image)
    private val gradientView: View = itemView.findViewById(R.id.song_header_gradient_view)
    private val nameText: TextView = itemView.findViewById(R.id.song_header_name_text)
    private val artistText: TextView = itemView.findViewById(R.id.song_header_artist_text)
    private val toneContainer: LinearLayout = itemView.findViewById(R.id.song_header_tone_container)
    private val tempButton: ImageButton = itemView.findViewById(R.id.song_header_temp_button)
    private val orderButton: Button = itemView.findViewById(R.id.song_header_order_button)
    private val favoriteImage: ImageView = itemView.findViewById(R.id.song_header_favorite_button)
    private val otherText: TextView = itemView.findViewById(R.id.song_header_other_text)

    fun bind(
        callback: SongHeaderCallback,
        song: Song,
        textColor: Int,
        backgroundColor: Int,
        backgroundImage: Bitmap?,
        hasOtherArtists: Boolean
    ) {
        // The bold face is picked from the song's languageSlug and used for name and artist only;
        // otherText keeps its layout typeface.
        val boldFontType = FontManager.getInstance(itemContext).getBoldTypeface(song.languageSlug)

        parentContainer.setBackgroundColor(backgroundColor)

        // A null bitmap leaves whatever image is already shown. A recycled bitmap is skipped
        // because drawing one throws.
        backgroundImage?.let {
            if (!it.isRecycled) headerImage.setImageBitmap(it)
        }

        nameText.typeface = boldFontType
        nameText.setTextColor(textColor)
        nameText.text = song.name

        artistText.typeface = boldFontType
        artistText.setTextColor(textColor)
        artistText.text = song.artistName

        otherText.setTextColor(textColor)
        otherText.visibility = if (hasOtherArtists) View.VISIBLE else View.GONE

        ColorUtils.applyPressedBackground(tempButton, R.drawable.ic_temp_pitch, textColor)
        bindFavorite(callback, song, textColor)
        // The gradient's opaque end uses the same color as the container, so the image blends into
        // it.
        setGradient(backgroundColor)
    }

    fun bindClickListeners(
        songDetails: SongDetails,
        favorite: SongRecord,
        callback: SongHeaderCallback,
        connector: SongSelectionConnector
    ) {
        // songDetails and favorite are captured now, while the selected position is read from the
        // connector at click time.
        tempButton.setOnClickListener { onTempButtonClick(connector, this, songDetails, favorite, callback, it) }
        orderButton.setOnClickListener { onOrderButtonClick(connector, this, songDetails, favorite, callback, it) }
    }

    override fun unbind() {
        headerImage.setImageBitmap(null)
        tempButton.setOnClickListener(null)
        orderButton.setOnClickListener(null)
        favoriteImage.setOnClickListener(null)
    }

    /**
     * The label switches on isOrdered, and the white drawable is tinted with backgroundColor.
     */
    fun setOrderButtonState(backgroundColor: Int, labelColorStates: ColorStateList, isOrdered: Boolean) {
        orderButton.setTextColor(labelColorStates)
        orderButton.setText(if (isOrdered) R.string.order_change else R.string.selected_to_order)
        ColorUtils.applyTintBackground(
            orderButton,
            R.drawable.bg_button_white,
            Color.WHITE,
            backgroundColor
        )
    }

    @SuppressLint("InflateParams")
    fun bindSongInfoList(
        connector: SongSelectionConnector,
        songInfoList: List<SongInfo>,
        textColor: Int
    ) {
        // Clearing both first keeps rows and connector buttons in step on rebind; otherwise
        // buttons from the previous bind would stay in the list and shift every index.
        toneContainer.removeAllViews()
        connector.radioButtons.clear()

        songInfoList.forEachIndexed { position, song ->
            val toneLayout = LayoutInflater.from(context)
                .inflate(R.layout.item_song_info, null)

            val songCodeText = toneLayout.findViewById<TextView>(R.id.song_code_text)
            val songFormatImage = toneLayout.findViewById<ImageView>(R.id.song_format_image)
            val backVocalImage = toneLayout.findViewById<ImageView>(R.id.back_vocal_image)
            val songTempText = toneLayout.findViewById<TextView>(R.id.song_temp_text)
            val radioButton = toneLayout.findViewById<RadioButton>(R.id.radioButton)

            // Fresh ids keep the inflated rows from sharing view ids
            songCodeText.id = View.generateViewId()
            songFormatImage.id = View.generateViewId()
            backVocalImage.id = View.generateViewId()
            songTempText.id = View.generateViewId()
            radioButton.id = View.generateViewId()

            songCodeText.text = song.songId.toString()
            songCodeText.setTextColor(textColor)

            songFormatImage.setImageResource(song.format.imgId)
            // INVISIBLE rather than GONE keeps the icon's space, so the columns of all rows stay
            // aligned.
            backVocalImage.visibility = if (song.enabled) View.VISIBLE else View.INVISIBLE
            // The format string takes trackNumber and durationSeconds as its two arguments.
            songTempText.text = context.getString(
                R.string.song_info_temp_tone,
                song.trackNumber,
                song.durationSeconds
            )
            songTempText.setTextColor(textColor)

            // Each bind checks the first row and resets the selected index to 0. An empty list
            // adds nothing and leaves the index untouched.
            val isFirst = position == 0
            radioButton.isChecked = isFirst

            toneLayout.setOnClickListener { onRadioSelected(connector, position, it) }
            connector.radioButtons.add(radioButton)

            if (isFirst) {
                connector.setSelectedPosition(0)
            } else {
                // The separator goes in before every row but the first, so it always sits between
                // rows. Three rows give row, separator, row, separator, row.
                addToneSeparator()
            }

            toneContainer.addView(toneLayout)
        }
    }

    /**
     * BOTTOM_TOP draws the first color at the bottom edge, fading to transparent at the top.
     */
    private fun setGradient(colorTop: Int) {
        val gradientColors = intArrayOf(colorTop, Color.TRANSPARENT)
        val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradientColors)
        gradientDrawable.cornerRadius = 0f
        gradientView.background = gradientDrawable
    }

    /**
     * Inflated without a parent, so layout params are set by hand, with a height taken from
     * divider_height.
     */
    private fun addToneSeparator() {
        val separatorHeightPx = context.resources.getDimensionPixelSize(R.dimen.divider_height)
        val separatorView = LayoutInflater.from(context)
            .inflate(R.layout.view_separator_tone, null)
        separatorView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, separatorHeightPx
        )
        separatorView.id = View.generateViewId()
        toneContainer.addView(separatorView)
    }

    private fun bindFavorite(callback: SongHeaderCallback, song: Song, textColor: Int) {
        updateFavoriteIcon(song, textColor)
        favoriteImage.setOnClickListener { onFavoriteClick(callback, song, this, textColor, it) }
    }

    private fun updateFavoriteIcon(song: Song, textColor: Int) {
        // The icon follows song.isSelected, and the tag keeps the same boolean on the view.
        val resId = if (song.isSelected) R.drawable.ic_favorite_0 else R.drawable.ic_favorite_1
        val icon = ColorUtils.getTintedDrawable(context, textColor, resId)
        favoriteImage.setImageDrawable(icon)
        favoriteImage.tag = song.isSelected
        ColorUtils.setPressAlphaListeners(0.7f, favoriteImage)
    }

    /**
     * Codes are compared as strings against the decimal form of the int, and the first match wins.
     * For example, 1234 matches "1234" but not "01234".
     */
    private fun findSongInfoByCode(code: Int, settings: List<ToneSetting>): ToneSetting? {
        return settings.firstOrNull { it.code == code.toString() }
    }

    private fun getToneId(favEntry: SongDetails, position: Int): Int {
        // A position outside the list, or an empty list, yields 0, and 0 is then looked up and
        // passed on as the songId.
        return favEntry.songInfoList.getOrNull(position)?.songId ?: 0
    }

    companion object {
        private fun onFavoriteClick(
            callback: SongHeaderCallback,
            song: Song,
            holder: SongHeaderViewHolder,
            textColor: Int,
            v: View
        ) {
            // The callback fires before the flip. The Song object itself is mutated, so a later
            // bind with the same instance shows the new state.
            callback.onFavoriteRequested()
            song.isSelected = !song.isSelected
            holder.updateFavoriteIcon(song, textColor)
        }

        private fun onTempButtonClick(
            conn: SongSelectionConnector,
            holder: SongHeaderViewHolder,
            favEntry: SongDetails,
            fav: SongRecord,
            callback: SongHeaderCallback,
            v: View
        ) {
            // If settings are null or no code matches, temp and tone are reported as 0, 0.
            val position = conn.getSelectedPosition()
            val toneId = holder.getToneId(favEntry, position)
            val info = fav.settings?.let { holder.findSongInfoByCode(toneId, it) }
            if (info != null) {
                callback.onTempSelected(info.temp, info.tone, position)
            } else {
                callback.onTempSelected(0, 0, position)
            }
        }

        private fun onOrderButtonClick(
            conn: SongSelectionConnector,
            holder: SongHeaderViewHolder,
            favEntry: SongDetails,
            fav: SongRecord,
            callback: SongHeaderCallback,
            v: View
        ) {
            val position = conn.getSelectedPosition()
            val toneId = holder.getToneId(favEntry, position)
            val settings = fav.settings
            val song = favEntry.song
            // There are three outcomes: a matching setting supplies its temp and tone; settings
            // present with no match give 0, 0; null settings fall back to the record.
            if (settings != null) {
                val info = holder.findSongInfoByCode(toneId, settings)
                if (info != null) {
                    callback.onOrderSelected(song, toneId, info.temp, info.tone)
                } else {
                    callback.onOrderSelected(song, toneId, 0, 0)
                }
            } else {
                // Without per-tone settings the record's own temp and tone are used
                callback.onOrderSelected(song, toneId, fav.temp, fav.tone)
            }
        }

        private fun onRadioSelected(
            conn: SongSelectionConnector,
            position: Int,
            v: View
        ) {
            // Tapping the row that is already selected does nothing. getOrNull skips an index with
            // no button instead of throwing.
            if (conn.getSelectedPosition() != position) {
                conn.radioButtons.getOrNull(conn.getSelectedPosition())?.isChecked = false
                conn.radioButtons.getOrNull(position)?.isChecked = true
                conn.setSelectedPosition(position)
            }
        }
    }
}
