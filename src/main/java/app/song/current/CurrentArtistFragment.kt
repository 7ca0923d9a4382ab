/*
 * Shows one artist's songs beneath a toolbar coloured from the artist photo, with the artist id
 * and name carried in the fragment arguments. Once the view exists the presenter is asked to load
 * the artist. showDetails stores the loaded cursor data and passes the header fields to the base
 * class, whose palette steps call back into applyColors to build the list adapter with the derived
 * colours. A full-size bitmap delivered through onBitmapReady replaces the cover in the adapter. A
 * threshold scroll listener shows or hides the toolbar and shadow, and the song cursor is closed
 * when the view is destroyed.
 */
package app.song.current

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ArtistSongsAdapter
import app.detail.DetailScreen
import app.di4.ComponentProvider
import app.song.Artist
import app.song.SongCursorData
import app.song.Song
import scroll.listener.ThresholdScrollListener
import contract.ArtistPresenter as CurrentArtistPresenter
import decoration.SpacingItemDecoration
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.showToast
import javax.inject.Inject
import listener.SongResultListener
import loading.LoadingController

class CurrentArtistFragment: PhotoToolbarFragment(), DetailScreen, ThresholdScrollListener.ThresholdCallback, SongResultListener{
    companion object {
        /**
         * Both values are read back as strings under these keys, artistId here and artistName in
         * the base class, and a missing key yields an empty string.
         */
        fun newInstance(artist: Artist): CurrentArtistFragment{
            val fragment = CurrentArtistFragment()
            val args = Bundle()

            args.putString("EXTRA_ARTIST_ID",artist.id)
            args.putString("EXTRA_ARTIST_NAME", artist.name)
            fragment.arguments = args
            return fragment
        }
    }
    override val recyclerView: RecyclerView? by fragmentViewBinding(R.id.artist_current_recycler)

    // Distance the list can scroll before the first item disappears under the toolbar
    override val scrollThreshold: Int?
        get() {
            // The result is null until the first row is laid out and the toolbar exists; for
            // example, a 600px first row under a 150px toolbar gives 450, and the value turns
            // negative when the row is shorter than the toolbar.
            val firstItemView = (recyclerView?.findViewHolderForAdapterPosition(0)
                    ?: return null).itemView
            val toolbarHeight = (toolbar?.height
                ?: return null)
            return (firstItemView.height) - toolbarHeight
        }

    override fun onVisibilityChanged(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.INVISIBLE
        toolbar?.visibility = visibility
        shadowImage?.visibility = visibility
        // The back button's colour depends on toolbar visibility only when the photo and icon
        // palettes disagree on darkness.
        if(photoUiPalette.isDark() != photoIconPalette.isDark()) {
            tintShadow(show)
        }
    }

    private var artist: SongCursorData? = null
    private var adapter: ArtistSongsAdapter? = null
    @Inject lateinit var presenter: CurrentArtistPresenter

    override fun getScreenName(): String = "Current Artist - ${artistName}"

    private val artistId: String
        get(){
            return arguments?.getString("EXTRA_ARTIST_ID","")?:""
        }

    private fun setupRecyclerView() {
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.setHasFixedSize(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The loading flag is cleared here and set to true again in onBitmapReady, or in the base
        // class when no full-size load follows.
        LoadingController.getInstance().isLoading = false
        return inflater.inflate(R.layout.fragment_artist_current, container, false)
    }

    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)
        // The presenter is lateinit, so this injection must have run before onViewCreated uses it,
        // or that access throws.
        component.itemCallback3Builder().withListener(this).build().accept(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter?.setCoverBitmap(null)
        adapter = null
        // The field is copied to a local so the null check smart-casts, and the cursor is closed
        // only while still open, so a repeated teardown does not close it twice.
        val artist = artist
        if (artist != null && !artist.cursorSongId.isClosed) {
            artist.cursorSongId.close()
        }
    }

    override fun onScreenReady() {
        super.onScreenReady()
        // Re-applies the back-button tint for the current toolbar state and redraws every row.
        if(photoUiPalette.isDark() != photoIconPalette.isDark()){
            tintShadow(toolbar?.visibility == View.VISIBLE)
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?){
        super.bindView(view, savedInstanceState, presenter)
        setupRecyclerView()
        presenter.loadArtist(artistId)
    }

    override fun hide() {
        context?.showToast(R.string.selected_load_error_song)
        activity?.onBackPressed()
    }

    override fun onBitmapReady(bitmap: Bitmap) {
        adapter?.setCoverBitmap(bitmap)
        adapter?.notifyDataSetChanged()
        LoadingController.getInstance().isLoading = true
    }

    override fun applyColors(textColor:Int, backgroundColor:Int, dividerColor:Int, bodyColor:Int, orderState: ColorStateList, coverBitmap: Bitmap?) {
        val context = context ?: return
        // Without loaded artist data no adapter is built, so colours that arrive before
        // showDetails leave the list empty.
        val artist = artist?:return
        recyclerView?.addItemDecoration(SpacingItemDecoration(context, dividerColor))
        adapter = ArtistSongsAdapter(artist, textColor, backgroundColor, coverBitmap, this)
        recyclerView?.adapter = adapter
        parentContainer?.setBackgroundColor(backgroundColor)
        recyclerView?.addOnScrollListener(ThresholdScrollListener(this))
    }

    override fun showDetails(artistLink: SongCursorData) {
        this.artist = artistLink
        bindHeader(
            titleText = artistLink.artist.name ,
            songCount = artistLink.artist.songCount,
            photoUrl = artistLink.artist.photo,
            languageSlug = artistLink.artist.languageSlug
        )
    }

    override fun onSongSelected(song: Song) {
        // Leaves this screen first and then forwards the song; with no host the selection is
        // dropped.
        onBackNavigate()
        getActivityHost()?.onSongSelected(song)
    }
}
