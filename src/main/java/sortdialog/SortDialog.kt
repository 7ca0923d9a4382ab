/*
 * A dialog for choosing a sort order on one of the SortScreen screens. The constructor picks that
 * screen's layout, binds only the radio buttons the layout has, leaving the rest null, and checks
 * the button that matches the incoming order. selectedSortType reads the checked button back, and
 * sortTitleRes maps it to a label. setOnSortClickListener and applyTheme act only on buttons that
 * exist. Closing goes through the CloseOnBroadcastDialog base class, with the dialog itself as its
 * callback.
 */
package sortdialog

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.Window
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.widget.CompoundButtonCompat
import app.song.SongCategory
import dialog2.CloseOnBroadcastDialog
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

class SortDialog(
        context: Context,
        sortType: SortOrder,
        private val russianLocale: Boolean,
        private val screen: SortScreen
) : CloseOnBroadcastDialog(context) {

    /**
     * this is assignable here because the dialog is a CloseDialogReceiver.Callback through its
     * base class. It is handed to that class through getCloseListener.
     */
    private val closeReceiver16: CloseDialogReceiver.Callback = this

    /**
     * Nullable because each layout holds only some of the six buttons. Null marks a button absent
     * on this screen, and every use goes through a safe call.
     */
    private val popularButton: AppCompatRadioButton?
    private val newButton: AppCompatRadioButton?
    private val alphaButton: AppCompatRadioButton?
    private val artistButton: AppCompatRadioButton?
    private val songButton: AppCompatRadioButton?
    private val customButton: AppCompatRadioButton?

    private val titleView: View

    init {
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Every branch assigns all six button vals once, which lets them stay val. For example,
        // FAVORITE binds artist, song and custom, and leaves the rest null.
        when (screen) {
            SortScreen.SONG -> {
                setContentView(R.layout.dialog_sort_song_all)
                popularButton = findViewById(R.id.sort_popular_button)
                newButton = findViewById(R.id.sort_new_button)
                alphaButton = findViewById(R.id.sort_alpha_button)
                artistButton = null
                songButton = null
                customButton = null
            }
            SortScreen.ARTIST -> {
                setContentView(R.layout.dialog_sort_artist_all)
                popularButton = findViewById(R.id.sort_popular_button)
                newButton = null
                alphaButton = findViewById(R.id.sort_alpha_button)
                artistButton = null
                songButton = null
                customButton = null
            }
            SortScreen.UPDATE -> {
                setContentView(R.layout.dialog_sort_update)
                popularButton = null
                newButton = null
                alphaButton = null
                artistButton = findViewById(R.id.sort_artist_button)
                songButton = findViewById(R.id.sort_song_button)
                customButton = null
            }
            SortScreen.FAVORITE -> {
                setContentView(R.layout.dialog_sort_favorite)
                popularButton = null
                newButton = null
                alphaButton = null
                artistButton = findViewById(R.id.sort_artist_button)
                songButton = findViewById(R.id.sort_song_button)
                customButton = findViewById(R.id.sort_custom_button)
            }
            SortScreen.HISTORY -> {
                setContentView(R.layout.dialog_sort_history)
                popularButton = findViewById(R.id.sort_popular_button)
                newButton = null
                alphaButton = null
                artistButton = findViewById(R.id.sort_artist_button)
                songButton = findViewById(R.id.sort_song_button)
                customButton = null
            }
        }

        // Looked up after the layout is set. titleView is non-null, so each of the five layouts is
        // expected to contain sort_title.
        titleView = findViewById(R.id.sort_title)
        // If the order has no button on this screen, such as NEW on ARTIST, the safe call does
        // nothing and no button starts checked. ALPHA and ALPHA_RUS both check the alpha button.
        when (sortType) {
            SortOrder.POPULAR -> popularButton?.isChecked = true
            SortOrder.NEW -> newButton?.isChecked = true
            SortOrder.ALPHA, SortOrder.ALPHA_RUS -> alphaButton?.isChecked = true
            SortOrder.ARTIST -> artistButton?.isChecked = true
            SortOrder.SONG -> songButton?.isChecked = true
            SortOrder.CUSTOM -> customButton?.isChecked = true
            else -> {}
        }
    }

    override fun getCloseListener(): CloseDialogReceiver.Callback = closeReceiver16

    /**
     * Returns the first checked button in a fixed order, and falls back to CUSTOM when none is
     * checked, even on screens without a custom button. Alpha becomes ALPHA_RUS whenever
     * russianLocale is true, so the result follows the locale rather than the order passed in.
     */
    val selectedSortType: SortOrder
        get() {
            return when {
                (popularButton?.isChecked == true) -> SortOrder.POPULAR
                (newButton?.isChecked == true) -> SortOrder.NEW
                (alphaButton?.isChecked == true) -> if (russianLocale) SortOrder.ALPHA_RUS else SortOrder.ALPHA
                (artistButton?.isChecked == true) -> SortOrder.ARTIST
                (songButton?.isChecked == true) -> SortOrder.SONG
                else -> SortOrder.CUSTOM
            }
        }

    /**
     * The when has no else, so it covers every SortOrder case. ALPHA and ALPHA_RUS share one
     * label.
     */
    val sortTitleRes: Int get() {
        return when (selectedSortType) {
            SortOrder.POPULAR -> R.string.dialog_sort_popular
            SortOrder.NEW -> R.string.dialog_sort_new
            SortOrder.ALPHA, SortOrder.ALPHA_RUS -> R.string.dialog_sort_alpha
            SortOrder.ARTIST -> R.string.dialog_sort_artist
            SortOrder.SONG -> R.string.dialog_sort_song
            SortOrder.CUSTOM -> R.string.dialog_sort_custom
        }
    }

    /**
     * Gives the same listener to every button present on this screen. Passing null removes the
     * listener.
     */
    fun setOnSortClickListener(listener: View.OnClickListener?) {
        popularButton?.setOnClickListener(listener)
        newButton?.setOnClickListener(listener)
        alphaButton?.setOnClickListener(listener)
        artistButton?.setOnClickListener(listener)
        songButton?.setOnClickListener(listener)
        customButton?.setOnClickListener(listener)
    }

    /**
     * A null theme leaves the title and the buttons unchanged.
     */
    fun applyTheme(theme: SongCategory?) {
        theme ?: return
        titleView.setBackgroundColor(theme.primaryValue)
        // Both states get the same color, so the button tint is identical whether the button is
        // checked or unchecked.
        val colors = intArrayOf(theme.primaryValue, theme.primaryValue)
        // The negative attribute matches the unchecked state, and the positive one matches the
        // checked state.
        val states = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
        )
        val list = ColorStateList(states, colors)
        // Only SONG and ARTIST tint their buttons. UPDATE, FAVORITE and HISTORY get only the title
        // background.
        when (screen) {
            SortScreen.SONG -> {
                popularButton?.let { CompoundButtonCompat.setButtonTintList(it, list) }
                newButton?.let { CompoundButtonCompat.setButtonTintList(it, list) }
                alphaButton?.let { CompoundButtonCompat.setButtonTintList(it, list) }
            }
            SortScreen.ARTIST -> {
                popularButton?.let { CompoundButtonCompat.setButtonTintList(it, list) }
                alphaButton?.let { CompoundButtonCompat.setButtonTintList(it, list) }
            }
            else -> {}
        }
    }

}
