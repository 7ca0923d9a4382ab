/*
 * Runs a catalog screen with five sections (songs, artists, favorites, new items and history),
 * each made of title views, a divider where the layout has one, and a list. In onViewCreated the
 * fragment looks up each section's views, attaches the adapters, hides every section, shows the
 * progress bar and asks the presenter to load. The presenter then calls back through the
 * CatalogView methods to fill the adapters, show the sections or report an error. Taps on section
 * titles open a full-list fragment through the activity host, and taps on items are passed on to
 * that host.
 */
package app.catalog

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.artist.ArtistAllFragment
import app.artist.SongAllFragment
import app.database2.DataSource
import app.di4.ComponentProvider
import app.library.model.MediaType
import app.song.Artist
import app.song.Song
import app.ui.BaseFragment
import app.ui.fragment.UpdateFragment
import contract.CatalogView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.getColorCompat
import evolution.studio.evoclubuserseries.application.utils.showToast
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow
import evolution.studio.evoclubuserseries.presentation.view.container.LinearFlipLayout
import toolbar.ToolbarControl
import listener.ArtistClickListener
import listener.SongResultListener
import loading.LoadingController
import navigation.HostCallbacks
import presenter.ActionPresenter4
import presenter.loadCatalog
import presenter.refreshCatalog
import presenter.updateCatalog
import toolbar.ToolbarModel
import toolbar.ToolbarModel.NavigationIcon
import toolbar.ToolbarModel.SideIcon
import ui.adapter.ArtistCatalogAdapter
import ui.adapter.CatalogCursorAdapter
import ui.adapter.NewSongCursorAdapter
import ui.adapter.SongAdapter
import ui.adapter.SongCatalogAdapter

class CatalogFragment() : BaseFragment(), CatalogView, SongResultListener,
    ArtistClickListener,
    View.OnClickListener{
    /**
     * Used from onViewCreated onward and by the pull-to-refresh listener, so it must be assigned
     * before the view is created.
     */
    lateinit var presenter: ActionPresenter4
    /**
     * Created in setupToolbar during onViewCreated; showError and updateSectionVisibility call it,
     * so they must not run before the view exists.
     */
    private lateinit var toolbarControl: ToolbarControl
    override val parentContainer : LinearFlipLayout? by fragmentViewBinding(R.id.parent_container)
    private val refreshLayout : SwipeRefreshLayout? by fragmentViewBinding(R.id.catalog_refresh_layout)
    private val scrollLayout : NestedScrollView? by fragmentViewBinding(R.id.catalog_content_scroll)
    private val progressBar : View? by fragmentViewBinding(R.id.progress_bar)

    /**
     * Each list is built in onViewCreated from the view present at that moment, and is rebuilt
     * whenever the view is created again, so it must not be used before the view exists.
     */
    private lateinit var songViews : List<View?>
    private lateinit var artistViews : List<View?>
    private lateinit var favoriteViews : List<View?>
    private lateinit var newViews : List<View?>
    private lateinit var historyViews : List<View?>

    /**
     * The adapters are created once per fragment, and each new view's recyclers receive these same
     * instances, so items already set stay in place when the view is recreated.
     */
    private val songAdapter : CatalogCursorAdapter = CatalogCursorAdapter(3, this)
    private val artistAdapter : ArtistCatalogAdapter = ArtistCatalogAdapter(this)
    private val favoriteAdapter : SongCatalogAdapter = SongCatalogAdapter(this)
    private val newAdapter : NewSongCursorAdapter = NewSongCursorAdapter(this)
    private val historyAdapter : SongAdapter = SongAdapter(this)

    /**
     * Set only in onUpdatesLoaded; onClick reads it when a view of the new section is tapped.
     */
    private lateinit var updateToolbarTitle: String
    /**
     * A value of 0 means there is nothing to restore, so a saved position at the very top looks
     * the same as no saved position.
     */
    private var savedScrollY = 0

    /**
     * After the base injection, this builds a catalog component bound to this fragment as its view
     * and injects into the fragment.
     */
    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)
        component.catalogComponentBuilder().view(this).build().inject(this)
    }

    /**
     * Clears the loading flag before inflating; attachToRoot is false because the fragment system
     * adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        LoadingController.getInstance().setLoading(false)
        return inflater.inflate(R.layout.fragment_catalog, container, false)
    }

    /**
     * Pads the scroll view's bottom edge by the window inset; nothing happens if the binding finds
     * no scroll view.
     */
    override fun onInitViews() {
        super.onInitViews()
        val scrollLayout : NestedScrollView? = this.scrollLayout
        if (scrollLayout != null) {
            scrollLayout.applyInsetsToPadding(Edge.BOTTOM)
        }
    }

    /**
     * Gives one visibility to every view of a section, including its titles, divider and list, and
     * skips views that were not found. The when covers all five MediaType values, so it needs no
     * else branch.
     */
    private fun setSectionVisibility(type: MediaType, visibility: Int) {
        val viewList: List<View?> = when (type) {
            MediaType.SONG -> songViews
            MediaType.ARTIST -> artistViews
            MediaType.FAVORITE -> favoriteViews
            MediaType.NEW -> newViews
            MediaType.HISTORY -> historyViews
        }

        for (view in viewList) {
            view?.visibility = visibility
        }
    }
    /**
     * Asks the presenter for a catalog update, then redraws the two cursor-backed adapters.
     */
    public override fun onScreenReady() {
        super.onScreenReady()
        presenter.updateCatalog()
        songAdapter.refresh()
        newAdapter.refresh()
    }
    /**
     * Only the song and new-item adapters are cursor based, so only they observe the data source.
     */
    override fun onDataSourceLoaded(dataSource : DataSource) {
        songAdapter.setObserver(dataSource)
        newAdapter.setObserver(dataSource)
    }
    /**
     * The view lists must be built before setupToolbar, because setupAdapter takes each list's
     * last element as its recycler. The screen then stays in a loading state until the presenter
     * calls back: refresh is off, the progress bar is shown and the toolbar is disabled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        songViews = SongViewList(this)
        artistViews = ArtistViewList(this)
        favoriteViews = FavoriteViewList(this)
        newViews = NewViewList(this)
        historyViews = HistoryViewList(this)
        bindView(view, savedInstanceState, presenter)
        setupToolbar(view)
        val refreshLayout : SwipeRefreshLayout? = this.refreshLayout
        refreshLayout?.isEnabled = false
        val progressBar : View? = this.progressBar
        progressBar?.visibility = View.VISIBLE
        toolbarControl.setEnabled(false)

        // Every section stays hidden until updateSectionVisibility decides which ones have
        // content.
        for (type in MediaType.values()) {
            setSectionVisibility(type, View.GONE)
        }
        presenter.loadCatalog()
    }

    /**
     * Title and button taps pick the full-list fragment. Any other id, which in practice means the
     * history title or button, opens HistoryFragment.
     */
    override fun onClick(v: View) {
        val nextFragment : BaseFragment

        LoadingController.getInstance().setLoading(false)
        nextFragment = when(v.id){
            R.id.category_song_button, R.id.category_song_text -> SongAllFragment()
            R.id.category_artist_button, R.id.category_artist_text -> ArtistAllFragment()
            R.id.category_favorite_button, R.id.category_favorite_text -> FavoriteFragment.newInstance(true)
            R.id.category_new_button, R.id.category_new_text, R.id.category_new_update_text -> UpdateFragment.newInstance(updateToolbarTitle)
            else -> HistoryFragment()
        }
        // onBackNavigate runs even when there is no host; in that case the chosen fragment is
        // simply not opened.
        onBackNavigate()
        val host : HostCallbacks? = getActivityHost()
        if (host != null) {
            host.openFragment(nextFragment, true)
        }

    }
    /**
     * Besides the toolbar, this attaches all five adapters, wires pull-to-refresh and restores any
     * saved scroll position, because onViewCreated calls it only once per view.
     */
    private fun setupToolbar(view : View){
        val toolbarModel = ToolbarModel(getString(R.string.title_catalog), "", NavigationIcon.HAMBURGER, SideIcon.SEARCH)

        val headerCallbacks = getFragmentHost()
        toolbarControl = ToolbarControl(view, toolbarModel, headerCallbacks, this)
        for (type in MediaType.values()) setupAdapter(type)

        // A pull clears the loading flag and reloads. The spinner stops only when showHistory or
        // showError runs.
        refreshLayout?.setOnRefreshListener {
            LoadingController.getInstance().setLoading(false)
            presenter.refreshCatalog()
        }

        // The colour is applied only while the fragment has a context.
        val color : Int? = context?.let { getColorCompat(it, R.color.colorDefault) }
        if (color != null) {
            refreshLayout?.setColorSchemeColors(color)
        }
        restoreScrollPosition()
    }
    /**
     * Each section's list must be the last view in its list and must have been found, or the cast
     * throws. Favorites gets no layout manager here, because showFavorites sets one that matches
     * the item count. History is a vertical list with nested scrolling turned off, so the outer
     * NestedScrollView handles the scrolling.
     */
    private fun setupAdapter(type: MediaType) {
        when (type) {
            MediaType.SONG -> setupRecycler(songViews.last() as RecyclerView, 3).adapter = songAdapter
            MediaType.ARTIST -> setupRecycler(artistViews.last() as RecyclerView, 1).adapter = artistAdapter
            MediaType.FAVORITE -> (favoriteViews.last() as RecyclerView).adapter = favoriteAdapter
            MediaType.NEW -> setupRecycler(newViews.last() as RecyclerView, 1).adapter = newAdapter
            MediaType.HISTORY -> {
                val rView : RecyclerView = historyViews.last() as RecyclerView
                rView.layoutManager = LinearLayoutManager(context)
                rView.setHasFixedSize(true)
                rView.isNestedScrollingEnabled = false
                rView.adapter = historyAdapter
            }
        }
    }
    /**
     * A span count of 1 gives a horizontal linear list, and any other count gives a horizontal
     * grid with that many rows. For example, songs use 3 and get a three-row grid.
     */
    private fun setupRecycler(view: RecyclerView, spanCount: Int): RecyclerView {
        // Set the common configurations for RecyclerView
        view.setHasFixedSize(true)
        view.layoutManager = when (spanCount) {
            1 -> LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            else -> GridLayoutManager(view.context, spanCount, RecyclerView.HORIZONTAL, false)
        }

        return view
    }

    /**
     * swapCursor returns the adapter, which lets refresh be chained onto it.
     */
    override fun showSongCursor(cursor: Cursor){
        songAdapter.swapCursor(cursor).refresh()
    }
    override fun showArtists(artists: List<Artist>) {
        artistAdapter.setItems(artists).refresh()
    }
    /**
     * The row count is the number of favorites capped at 3. For example, 5 favorites give 3 rows,
     * 2 give 2 rows, and 0 gives 0.
     */
    override fun showFavorites(favorites: List<Song>, returned : Boolean) {
        var columnCount : Int = favorites.size
        columnCount = Math.min(columnCount, 3)

        // GridLayoutManager rejects a span count below 1, so with no favorites the existing layout
        // manager is left as it is.
        if(columnCount != 0){
            val rView : RecyclerView? = favoriteViews.last() as? RecyclerView
            rView?.layoutManager = GridLayoutManager(context, columnCount, RecyclerView.HORIZONTAL, false)
        }
        favoriteAdapter.setColumnCount(columnCount)
        favoriteAdapter.setItems(favorites).refresh()
    }
    /**
     * Besides filling history, this ends the loading state: the spinner stops, refresh is enabled
     * again and the progress bar is hidden.
     */
    override fun showHistory(songs: List<Song>){
        historyAdapter.setItems(songs).refresh()
        refreshLayout?.isRefreshing = false
        refreshLayout?.isEnabled = true
        progressBar?.visibility = View.GONE
    }

    /**
     * The section heading and the toolbar title for the update screen are built from the same
     * number, month and flag, using different format strings.
     */
    override fun onUpdatesLoaded(item : ListRow.ItemRow, updates : Cursor){
        val monthsArray : Array<String> = resources.getStringArray(R.array.months)
        // item.total is the 1-based month, so a value of 1 selects the first entry of the months
        // array. A value outside 1 to the array size throws.
        updateToolbarTitle = getString(R.string.main_updates_toolbar_title).format(item.number, monthsArray[item.total-1], item.flag)
        val newItemTitle = getString(R.string.main_updates_title).format(item.number, monthsArray[item.total-1], item.flag)
        (newViews[2] as TextView).text = newItemTitle
        newAdapter.swapCursor(updates).refresh()
        // The flag is set to true here and in showError, after being cleared in onCreateView,
        // onClick and when a refresh starts.
        LoadingController.getInstance().setLoading(true)
    }
    /**
     * Songs, artists and new items are always shown. Favorites and history are shown only when
     * their adapter has items; for example, an empty history list leaves the history title and
     * list hidden.
     */
    override fun updateSectionVisibility(){
        toolbarControl.setEnabled(true)
        setSectionVisibility(MediaType.SONG, View.VISIBLE)
        setSectionVisibility(MediaType.ARTIST, View.VISIBLE)
        setSectionVisibility(MediaType.FAVORITE, if (favoriteAdapter!!.itemCount == 0) View.GONE else View.VISIBLE)
        setSectionVisibility(MediaType.NEW, View.VISIBLE)
        setSectionVisibility(MediaType.HISTORY, if (historyAdapter!!.itemCount == 0) View.GONE else View.VISIBLE)
    }
    /**
     * This ends the loading state in the same way as showHistory, and also re-enables the toolbar
     * and shows an error toast when a context is attached.
     */
    override fun showError(){
        toolbarControl.setEnabled(true)
        refreshLayout?.isRefreshing = false
        refreshLayout?.isEnabled = true
        progressBar?.visibility = View.GONE
        context?.showToast(R.string.first_run_error)
        LoadingController.getInstance().setLoading(true)
    }
    /**
     * onBackNavigate runs first; the song is dropped if no activity host is present.
     */
    override fun onSongSelected(song: Song) {
        onBackNavigate()
        val listener = getActivityHost()
        if (listener != null) {
            listener.onSongSelected(song)
        }
    }

    /**
     * Same order as onSongSelected: navigate back, then forward the artist to the host if there is
     * one.
     */
    override fun onArtistClicked(artist: Artist){
        onBackNavigate()
        val listener : ArtistClickListener? = getActivityHost()
        if (listener != null) {
            listener.onArtistClicked(artist)
        }
    }

    override fun getScreenName(): String {
        return "Catalog"
    }
    /**
     * Stores 0 when the scroll view is not bound, which restoreScrollPosition treats as nothing to
     * restore.
     */
    fun saveScrollPosition() {
        savedScrollY = if (scrollLayout != null) {
            scrollLayout?.scrollY ?: 0
        } else {
            0
        }
    }
    /**
     * Called from setupToolbar while the view is being set up. It resets savedScrollY to 0 so that
     * a saved position is applied only once.
     */
    fun restoreScrollPosition() {
        if (savedScrollY != 0) {
            scrollLayout?.scrollTo(0, savedScrollY)
            savedScrollY = 0
        }
    }
    // Views of one catalog section; the recycler comes last and the leading title views open the section on click
    class SongViewList(private val fragment: CatalogFragment) : ArrayList<View?>() {
        /**
         * Order: title text, button, divider, list. Only the first two get the fragment as their
         * click listener. The lookups use getView(), so the list is only built once the view
         * exists.
         */
        init {
            add(fragment.getView()?.findViewById<TextView>(R.id.category_song_text))
            add(fragment.getView()?.findViewById(R.id.category_song_button))
            add(fragment.getView()?.findViewById(R.id.catalog_divider_0))
            add(fragment.getView()?.findViewById(R.id.catalog_song_recycler))
            for (i in 0 until 2) get(i)?.setOnClickListener(fragment)
        }
    }

    /**
     * Same layout and click wiring as SongViewList, using the artist ids.
     */
    class ArtistViewList(private val fragment: CatalogFragment) : ArrayList<View?>() {
        init {
            add(fragment.getView()?.findViewById<TextView>(R.id.category_artist_text))
            add(fragment.getView()?.findViewById(R.id.category_artist_button))
            add(fragment.getView()?.findViewById(R.id.catalog_divider_1))
            add(fragment.getView()?.findViewById(R.id.catalog_artist_recycler))
            for (i in 0 until 2) get(i)?.setOnClickListener(fragment)
        }
    }
    /**
     * Same layout as SongViewList; showFavorites and setupAdapter both take the list as the last
     * element.
     */
    class FavoriteViewList(private val fragment: CatalogFragment) : ArrayList<View?>() {
        init {
            add(fragment.getView()?.findViewById<TextView>(R.id.category_favorite_text))
            add(fragment.getView()?.findViewById(R.id.category_favorite_button))
            add(fragment.getView()?.findViewById(R.id.catalog_divider_2))
            add(fragment.getView()?.findViewById(R.id.catalog_favorite_recycler))
            for (i in 0 until 2) get(i)?.setOnClickListener(fragment)
        }
    }
    /**
     * Five views, with the update text at index 2 between the button and the divider. The first
     * three, including the update text, open UpdateFragment when tapped.
     */
    class NewViewList(private val fragment: CatalogFragment) : ArrayList<View?>() {
        init {
            add(fragment.getView()?.findViewById<TextView>(R.id.category_new_text))
            add(fragment.getView()?.findViewById(R.id.category_new_button))
            add(fragment.getView()?.findViewById(R.id.category_new_update_text))
            add(fragment.getView()?.findViewById(R.id.catalog_divider_3))
            add(fragment.getView()?.findViewById(R.id.catalog_new_recycler))
            for (i in 0 until 3) get(i)?.setOnClickListener(fragment)
        }
    }
    /**
     * Only three views, because this section has no divider, so the list is at index 2. Its two
     * clickable views reach the else branch of onClick.
     */
    class HistoryViewList(private val fragment: CatalogFragment) : ArrayList<View?>() {
        init {
            add(fragment.getView()?.findViewById<TextView?>(R.id.category_history_text))
            add(fragment.getView()?.findViewById(R.id.category_history_button))
            add(fragment.getView()?.findViewById(R.id.catalog_history_recycler))
            for (i in 0 until 2) get(i)?.setOnClickListener(fragment)
        }
    }
}
