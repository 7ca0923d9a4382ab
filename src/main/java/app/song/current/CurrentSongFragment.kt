/*
 * Shows one song's detail screen. It reads the song id, name, artist id, artist photo URL, code
 * and a change flag from the fragment arguments, then asks the injected presenter to load the song
 * by id or by code. Results come back through the screen callbacks. onItemUpdated stores the song
 * link and record and binds the header. applyColors later builds the list adapter from that stored
 * link, so it does nothing until a link has arrived. Scroll callbacks show or hide the toolbar and
 * its icons, and list callbacks open dialogs through two lazily created launchers that report back
 * here.
 */
package app.song.current

import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SongListAdapter
import decoration.SpacingItemDecoration
import app.detail.ItemListScreen as CurrentSongScreen
import app.di4.ComponentProvider
import app.dialog.FinishDialogLauncher
import app.dialog.SongDialogLauncher
import app.dialog.TempToneDialog
import loading.LoadingController
import app.lyrics.LyricsFragment
import app.lyrics.LyricsHelpFragment
import contract.FavoritePresenter as SongPresenter
import app.song.PhotoUrls
import app.song.Song
import app.song.SongLink
import app.song.SongRecord
import app.song.ToneSetting
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToMargins
import evolution.studio.evoclubuserseries.application.utils.showToast
import javax.inject.Inject
import scroll.listener.ScrollVisibilityListener

/**
 * One instance serves as the screen, the scroll-visibility callback, the list callback, the dialog
 * dismiss listener and the tone save listener, so the presenter, adapter and dialogs all report
 * back to this same object.
 */
class CurrentSongFragment : PhotoToolbarFragment(),
    CurrentSongScreen,
    ScrollVisibilityListener.VisibilityCallback,
    SongListAdapter.SongListCallback,
    DialogInterface.OnDismissListener,
    TempToneDialog.SaveListener {

    /**
     * Set inside injectComponent; it must be ready before onViewCreated, which passes it to
     * bindView.
     */
    @Inject
    lateinit var presenter: SongPresenter

    /**
     * Null until the first load result arrives; while it is null, applyColors and onTempSelected
     * return early. It holds a cursor that onDestroyView closes.
     */
    private var songLink: SongLink? = null

    /**
     * Kept so that an adapter built later in applyColors still gets the footer info, even when
     * showItem ran before any adapter existed.
     */
    private var favorite: SongRecord? = null

    private var adapter: SongListAdapter? = null

    /**
     * Lazy, so childFragmentManager is read only on first use, when the fragment is attached.
     */
    private val primaryAdapterHolder: FinishDialogLauncher by lazy {
        FinishDialogLauncher(childFragmentManager)
    }

    private val secondaryAdapterHolder: SongDialogLauncher by lazy {
        SongDialogLauncher(childFragmentManager)
    }

    /**
     * A single listener instance; onScreenReady removes it before setupRecycler adds it again, so
     * it is never registered twice.
     */
    private val scrollListener = ScrollVisibilityListener(this)

    /** Before a dialog or another screen: user input is held (see BaseScreenFragment.hideError). */
    private fun dismissOverlay() = hideError()

    /** A dialog closed: user input is taken again (see BaseScreenFragment.hideLoading). */
    private fun dismissDialog() = hideLoading()

    /**
     * Looked up from the current view on every access, so it is null before the view exists and
     * after it is destroyed; no view reference outlives the view.
     */
    override val recyclerView: RecyclerView?
        get() = view?.findViewById(R.id.song_current_recycler)
    private val toolbarLyricsImage: ImageView?
        get() = view?.findViewById(R.id.toolbar_current_lyrics_image)
    private val toolbarInfoImage: ImageView?
        get() = view?.findViewById(R.id.toolbar_current_info_image)

    /**
     * Builds a component with this fragment as its listener and injects into it, which fills
     * presenter.
     */
    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)
        component.layoutCallbackBuilder()
            .withListener(this)
            .build()
            .accept(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Clears the shared loading state before the layout is inflated.
        LoadingController.instance().setLoading(false)
        return inflater.inflate(R.layout.fragment_song_current, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The recycler gets its layout manager and scroll listener before the load starts, so
        // results that arrive fast find it ready.
        super.bindView(view, savedInstanceState, presenter)
        setupRecycler()
        loadSongData()
    }

    /**
     * Drops the cover bitmap and closes the link's cursor. It then clears all state, so a
     * recreated view reloads from scratch instead of reusing a closed cursor.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adapter?.setCoverBitmap(null)
        adapter = null
        songLink?.cursorSongId?.close()
        songLink = null
        favorite = null
    }

    override fun onInitViews() {
        super.onInitViews()
        // Pushes both toolbar icons down by the top inset so they clear the status bar.
        toolbarLyricsImage?.applyInsetsToMargins(Edge.TOP)
        toolbarInfoImage?.applyInsetsToMargins(Edge.TOP)
    }

    override fun onPaletteReady() {
        super.onPaletteReady()

        val palette = photoUiPalette

        // Both icons get one tint: the title color when the icon palette is dark, otherwise the
        // body color.
        val color = if (photoIconPalette.isDark()) {
            palette.getTitleColor()
        } else {
            palette.getBodyColor()
        }

        toolbarLyricsImage?.setColorFilter(color)
        toolbarInfoImage?.setColorFilter(color)
    }

    /**
     * Nothing here toggles a spinner; user input is held and the flag goes to the finish dialog
     * launcher, with this fragment as its dismiss listener.
     */
    override fun setLoading(isLoading: Boolean) {
        dismissOverlay()
        primaryAdapterHolder.showOptionDialog(isLoading, this)
    }

    override fun getScreenName(): String {
        // For example, artist "A" and song "B" give "Current Song - A : B".
        return "Current Song - $artistName : $songName"
    }

    override fun showError() {
        // Sends an app broadcast with action PLACE_MAIN and a command extra instead of showing an
        // error view.
        context?.sendBroadcast(Intent("PLACE_MAIN").apply {
            putExtra(
                "NAME_COMMAND",
                "COMMAND_MAIN_SYNC_REGISTER"
            )
            putExtras(Intent())
        })
    }

    override fun showEmpty() {
        // A load with no song shows a toast and leaves the screen through a back press.
        context?.showToast(R.string.selected_load_error_song)
        activity?.onBackPressed()
    }

    override fun showItem(favorite: SongRecord) {
        this.favorite = favorite
        // If no adapter exists yet, the record is still kept in favorite for applyColors.
        adapter?.setFooterInfo(favorite)
    }

    override fun onItemUpdated(songLink: SongLink, favorite: SongRecord) {
        // Ignores results that arrive after the view is gone.
        if (view == null) return

        this.songLink = songLink
        this.favorite = favorite

        val details = songLink.songDetails.song

        // Fills only the empty fields from the arguments, so the header and later lookups still
        // get an artist id and a photo.
        if (details.artistId.isEmpty()) {
            details.artistId = artistId
        }

        if (details.photo.original.isEmpty()) {
            details.setPhotoUrl(artistPhotoUrl)
        }

        // The count passed is the cursor's row count plus one; for example, 4 rows give 5.
        bindHeader(
            details.artistName,
            songLink.cursorSongId.count + 1,
            details.photo,
            details.languageSlug
        )
    }

    override fun clearItems() {
        dismissOverlay()
        // Asks the host for LyricsHelpFragment with the flag false, whereas the lyrics click
        // passes true.
        getActivityHost()?.showScreen(
            LyricsHelpFragment(),
            false
        )
    }

    override fun onPaletteLoaded(url: PhotoUrls) {
        super.onPaletteLoaded(url)
        presenter.refreshPalette()
    }

    override fun applyColors(
        orderColor: Int,
        bgColor: Int,
        itemColor: Int,
        orderIconColor: Int,
        orderTextColor: ColorStateList,
        covertBitmap: Bitmap?
    ) {
        // Returns without building anything while the fragment is detached or no song link has
        // loaded yet.
        val ctx = context ?: return
        val currentLink = songLink ?: return

        val details = currentLink.songDetails.song
        // Fills blank name and id fields from the arguments before the adapter reads them.
        if (details.artistName.isEmpty()) details.artistName = artistName
        if (details.name.isEmpty()) details.name = songName
        if (details.id.isEmpty()) details.id = songId

        // Each call builds a new adapter that replaces the previous one.
        adapter = SongListAdapter(currentLink, isSongChange, this).apply {
            setOrder(orderColor, bgColor, orderIconColor, orderTextColor)
        }
        adapter?.setCoverBitmap(covertBitmap)
        adapter?.setFooterInfo(favorite)

        // Walks the decorations from last to first, so removing index i never shifts indices still
        // to be visited; for example, a count of 3 checks 2, 1, then 0. Without this, each
        // applyColors call would stack another spacing decoration.
        recyclerView?.let { rv ->
            for (i in rv.itemDecorationCount - 1 downTo 0) {
                if (rv.getItemDecorationAt(i) is SpacingItemDecoration) rv.removeItemDecorationAt(i)
            }
        }
        recyclerView?.addItemDecoration(SpacingItemDecoration(ctx, itemColor))
        recyclerView?.adapter = adapter

        parentContainer?.setBackgroundColor(bgColor)
        // Shows the toolbar icons once the list is bound.
        onPrimaryVisibilityChanged(true)
    }

    override fun onFavoriteRequested() {
        dismissOverlay()
        presenter.reloadSong()
    }

    override fun onSongSelected(song: Song) {
        dismissOverlay()
        getActivityHost()?.onSongSelected(song)
    }

    override fun onOrderSelected(song: Song, availability: Int, gallery: Int, bookmark: Int) {
        // Unlike the other list callbacks, this one does not hold input first.
        getActivityHost()?.updateSong(song, availability, gallery, bookmark)
    }

    override fun onItemRemoved(songLink: SongLink) {
        if (view == null) return

        this.songLink = songLink

        // The new link is stored even when no adapter exists; only the dialog is skipped.
        val position = adapter?.getSelectedPosition() ?: return

        dismissOverlay()

        secondaryAdapterHolder.showSongLinkDialog(songLink, position, this)
    }

    override fun onTempSelected(id: Int, position: Int, rssi: Int) {
        // The parameters are passed on under other names: id as tempOffset, position as toneOffset
        // and rssi as index.
        val details = songLink?.songDetails ?: return

        dismissOverlay()

        secondaryAdapterHolder.showTempToneDialog(
            songDetails = details,
            tempOffset = id,
            toneOffset = position,
            index = rssi,
            tempToneListener = this,
            dismissListener = this
        )
    }

    /**
     * true makes both icons VISIBLE, and false makes them GONE. The shadow is re-tinted, with the
     * opposite flag, only when the UI and icon palettes differ in darkness.
     */
    override fun onPrimaryVisibilityChanged(hide: Boolean) {
        toolbarLyricsImage?.visibility = if (hide) {
            View.VISIBLE
        } else {
            View.GONE
        }

        toolbarInfoImage?.visibility = if (hide) {
            View.VISIBLE
        } else {
            View.GONE
        }

        if (photoUiPalette.isDark() != photoIconPalette.isDark()) {
            tintShadow(!hide)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        dismissDialog()
    }

    override fun onSecondaryVisibilityChanged(visible: Boolean) {
        // INVISIBLE keeps the toolbar's space in the layout, while the shadow is removed with
        // GONE.
        toolbar?.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        shadowImage?.visibility = if (!visible) View.GONE else View.VISIBLE

        if (photoUiPalette.isDark() != photoIconPalette.isDark()) {
            tintShadow(true)
        }
    }

    /**
     * The scroll threshold is the first row's height minus the toolbar height; for example, 600 −
     * 150 = 450. It is null while the first row is not laid out or there is no toolbar.
     */
    override val scrollThreshold: Int? get() {
        val first = recyclerView?.findViewHolderForAdapterPosition(0) ?: return null
        val threshold = toolbar?.height ?: return null
        return first.itemView.height - threshold
    }

    override fun onSave(favoriteSettings: ToneSetting) {
        // Takes input again before the presenter saves the tone settings.
        dismissDialog()
        presenter.saveSettings(favoriteSettings)
    }

    override fun onBitmapReady(bitmap: Bitmap) {
        // Ignored if the cover bitmap arrives before applyColors has built an adapter.
        adapter?.setCoverAndRefresh(bitmap)
    }

    override fun setupBackButton(view: View) {
        super.setupBackButton(view)
        // The click handlers are bound only if the icons exist in the current view.
        toolbarLyricsImage?.setOnClickListener(::onLyricsClick)
        toolbarInfoImage?.setOnClickListener(::onInfoClick)
    }

    override fun onScreenReady() {
        super.onScreenReady()
        LoadingController.instance().setLoading(false)

        // Only rebinds when an adapter is already attached
        adapter?.notifyDataSetChanged() ?: return

        // Reached only when an adapter was already attached: the listener state is reset, the
        // listener is re-registered and the song is loaded again.
        scrollListener.reset()

        recyclerView?.removeOnScrollListener(scrollListener)
        setupRecycler()
        loadSongData()
    }

    /**
     * The id wins over the code; when both are empty, nothing is requested.
     */
    private fun loadSongData() {
        val songId = songId
        val songCode = songCode
        if (songId.isNotEmpty()) {
            presenter.loadSongById(songId, artistId)
        } else if (songCode.isNotEmpty()) {
            presenter.loadSongByCode(songCode)
        }
    }

    private fun setupRecycler() {
        val ctx = context ?: return
        recyclerView?.layoutManager = LinearLayoutManager(ctx)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.addOnScrollListener(scrollListener)
    }

    private fun onLyricsClick(view: View) {
        val palette = photoUiPalette
        // The toolbar color is the body color on a dark UI palette and the title color otherwise,
        // and the icon color is the other one, so the two always contrast.
        val color = if (photoUiPalette.isDark()) {
            palette.getBodyColor()
        } else {
            palette.getTitleColor()
        }

        val inverse = if (photoUiPalette.isDark()) {
            palette.getTitleColor()
        } else {
            palette.getBodyColor()
        }

        val lyricsFragment = LyricsFragment.newInstance(
            artistName,
            songId,
            songName,
            toolbarColor = color,
            iconColor = inverse
        )
        dismissOverlay()
        getActivityHost()?.showScreen(
            lyricsFragment,
            true
        )
    }

    private fun onInfoClick(view: View) {
        presenter.showSongInfo()
    }

    /**
     * These argument getters return false or an empty string when the bundle or key is missing.
     */
    private val isSongChange: Boolean
        get() = arguments?.getBoolean("EXTRA_SONG_IS_CHANGE") ?: false

    private val artistPhotoUrl: String
        get() = arguments?.getString("EXTRA_ARTIST_URL_PHOTO", "") ?: ""

    private val songId: String
        get() = arguments?.getString("EXTRA_SONG_ID", "") ?: ""

    private val songName: String
        get() = arguments?.getString("EXTRA_SONG_NAME", "") ?: ""

    private val artistId: String
        get() = arguments?.getString("EXTRA_ARTIST_ID", "") ?: ""

    private val songCode: String
        get() = arguments?.getString("EXTRA_SONG_CODE", "") ?: ""

    companion object Factory {
        /**
         * Writes the keys that the getters below read, so a screen built here loads by song id.
         */
        fun newInstance(song: Song, isChange: Boolean): CurrentSongFragment {
            return CurrentSongFragment().apply {
                arguments = Bundle().apply {
                    putString("EXTRA_SONG_ID", song.id)
                    putString("EXTRA_SONG_NAME", song.name)
                    putString("EXTRA_ARTIST_NAME", song.artistName)
                    putString("EXTRA_ARTIST_URL_PHOTO", song.photo.original)
                    putString("EXTRA_ARTIST_ID", song.artistId)
                    putBoolean("EXTRA_SONG_IS_CHANGE", isChange)
                }
            }
        }

        /**
         * Only the code is stored, so songId is empty, loadSongData falls through to the code, and
         * isSongChange reads false.
         */
        fun newInstanceForCode(code: String): CurrentSongFragment {
            return CurrentSongFragment().apply {
                arguments = Bundle().apply {
                    putString("EXTRA_SONG_CODE", code)
                }
            }
        }

    }

}
