/*
 * Shows the songs of one playlist, whose uuid and name come from the arguments that newInstance
 * writes. presenter.fetchData(collectionUuid) runs in onViewCreated and again whenever
 * onScreenReady runs, which refresh() also triggers. onSongsLoaded shows the list and sets the
 * toolbar title from currentCollection, which only onSongSelected(Playlist) fills; onRefresh shows
 * the retry container, and retrying calls downloadCollections. The toolbar starts fully
 * transparent and is faded in through setAlpha by a FadeScrollListener on the list, or switched by
 * onVisibilityChanged. Choosing a song calls onBackNavigate and passes the song to the activity
 * host.
 */
package app.collections

import base.RefreshableFragment
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.collection.CollectionAdapter
import toolbar.ToolbarControl
import listener.SongResultListener
import app.di4.ComponentProvider
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge as InsetEdge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.getColorCompat
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import javax.inject.Inject
import listeners.SongListener
import loading.LoadingController
import app.contract.CollectionMoreContract
import scroll.listener.FadeScrollListener
import scroll.listener.FadeScrollListener.FadeCallback
import app.song.Playlist
import app.song.Song
import toolbar.ToolbarModel
import toolbar.ToolbarModel.NavigationIcon
import toolbar.ToolbarModel.SideIcon
import app.ui.BaseFragment

class CollectionsMoreFragment : BaseFragment(),
    SongListener,
    FadeCallback,
    SongResultListener,
    View.OnClickListener, RefreshableFragment {

    val parentContainer: RelativeFlipLayout? by fragmentViewBinding(R.id.parent_container)
    private val progressBar: View? by fragmentViewBinding(R.id.progress_container)
    private val connectionContainer: View? by fragmentViewBinding(R.id.collections_more_retry_container)
    private val recyclerView: RecyclerView? by fragmentViewBinding(R.id.collection_more_recycler)
    /**
     * Created when the fragment is constructed, with the fragment itself as the constructor
     * argument.
     */
    private val adapter: CollectionAdapter = CollectionAdapter(this)
    /**
     * Assigned only in setupViews, and only when a context exists; setAlpha, onVisibilityChanged
     * and onSongsLoaded throw UninitializedPropertyAccessException if they run before that.
     */
    private lateinit var toolbarControl: ToolbarControl
    /**
     * Stays null until onSongSelected(Playlist) runs, and while it is null onSongsLoaded leaves
     * the toolbar title unchanged.
     */
    private var currentCollection: Playlist? = null
    @Inject
    lateinit var presenter: CollectionMoreContract
    /**
     * Falls back to an empty string when there are no arguments or the key has no value; the same
     * keys are written in newInstance.
     */
    private val collectionUuid: String by lazy { arguments?.getString("EXTRA_COLLECTIONS_UUID", "").orEmpty() }
    private val collectionName: String by lazy { arguments?.getString("EXTRA_COLLECTIONS_NAME", "").orEmpty() }

    override fun getScreenName(): String {
        // For example, a collectionName of Jazz gives "Collections - Jazz".
        return "Collections - $collectionName"
    }

    /** Shown again once the screen above it is popped (MainActivity's back handling). */
    override fun refresh() = onScreenReady()

    // Switches the toolbar between opaque (white text on the default color) and fully transparent
    override fun onVisibilityChanged(isNavigationMenuVisible: Boolean) {
        // -1 is the ARGB int 0xFFFFFFFF, opaque white, and 0 is fully transparent.
        val intColor = if (isNavigationMenuVisible) -1 else 0
        // Without a context the method returns here, before either view is changed, so title and
        // background never get out of step.
        val intBackgroundColor = if (isNavigationMenuVisible) context?.getColorCompat(R.color.colorDefault)
            ?: return
        else 0
        toolbarControl.titleView().setTextColor(intColor)
        toolbarControl.backgroundView().setBackgroundColor(intBackgroundColor)
    }

    // Fades the toolbar title and background with the given alpha while the list scrolls
    override fun setAlpha(alpha: Int) {
        // Title and background share one alpha in 0..255, so 128 makes both about half opaque
        // together.
        val colorDefault = context?.getColorCompat(R.color.colorDefault) ?: return
        toolbarControl.titleView().setTextColor(ColorUtils.setAlphaComponent(Color.WHITE, alpha))
        toolbarControl.backgroundView().setBackgroundColor(ColorUtils.setAlphaComponent(colorDefault, alpha))
    }

    override fun onSongsLoaded(songs: List<Song>) {
        currentCollection?.name?.let { name ->
            toolbarControl.setTitle(name)
        }

        progressBar?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
        adapter.setItems(songs).notifyDataSetChanged()
        LoadingController.getInstance().refreshLandscape(true)
    }

    /**
     * Overload taking a Playlist, which records the current collection here and hands it to the
     * adapter.
     */
    override fun onSongSelected(item: Playlist) {
        currentCollection = item
        adapter.collectionItem = item
    }

    override fun onSongSelected(song: Song) {
        // onBackNavigate runs before the song is passed to the activity host.
        onBackNavigate()
        activityHost?.onSongSelected(song)
    }

    /**
     * Failure path: shows the retry container and hides progress and list.
     */
    override fun onRefresh() {
        connectionContainer?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
        LoadingController.getInstance().refreshLandscape(true)
    }

    override fun onInitViews() {
        super.onInitViews()
        recyclerView?.applyInsetsToPadding(InsetEdge.BOTTOM)
        progressBar?.applyInsetsToPadding(InsetEdge.BOTTOM)
        connectionContainer?.applyInsetsToPadding(InsetEdge.BOTTOM)
    }

    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)

        // The fragment is both the builder's handler and the argument to handle.
        component.resultListener3Builder()
            .withHandler(this)
            .build().handle(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        LoadingController.getInstance().refreshLandscape(false)
        return inflater.inflate(R.layout.fragment_collections_more, container, false)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.retry_more_button -> {
                connectionContainer?.visibility = View.GONE
                progressBar?.visibility = View.VISIBLE
                // Retrying calls downloadCollections, not the fetchData used on first load, with
                // the same uuid.
                presenter.downloadCollections(collectionUuid)
                LoadingController.getInstance().refreshLandscape(false)
            }
        }
    }

    override fun onScreenReady() {
        super.onScreenReady()
        // Runs on each call, including through refresh(), so returning to this screen fetches the
        // songs again.
        presenter.fetchData(collectionUuid)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.bindView(view, savedInstanceState, presenter)

        setupViews(view)
        // Called after setupViews so the initial progress state cannot overwrite an early result.
        presenter.fetchData(collectionUuid)
    }

    private fun setupViews(view: View) {
        // Returns early without a context, which leaves toolbarControl unset and the retry button
        // without a listener.
        val context = context ?: return

        val toolbarModel = ToolbarModel(
            "",
            "",
            NavigationIcon.ARROW,
            SideIcon.NONE
        )

        toolbarControl = ToolbarControl(
            view,
            toolbarModel,
            fragmentHost,
            this
        )

        // Set to selected, which Android's marquee text needs before it scrolls.
        toolbarControl.marqueeView().isSelected = true

        // The toolbar starts invisible, and setAlpha brings it in as the list scrolls.
        toolbarControl.backgroundView().setBackgroundColor(Color.TRANSPARENT)

        toolbarControl.titleView().setTextColor(Color.TRANSPARENT)

        view.findViewById<View>(R.id.retry_more_button).setOnClickListener(this)

        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        // The fragment is the FadeCallback, so scrolling reaches setAlpha and onVisibilityChanged.
        recyclerView?.addOnScrollListener(FadeScrollListener(context, this))

        progressBar?.visibility = View.VISIBLE
        connectionContainer?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
    }

    companion object {

        /**
         * Use this rather than the constructor so the uuid and name arguments read by the lazy
         * properties are present.
         */
        fun newInstance(item: Playlist): CollectionsMoreFragment {
            return CollectionsMoreFragment().apply {
                val arg = Bundle()
                arg.putString("EXTRA_COLLECTIONS_UUID", item.uuid)
                arg.putString("EXTRA_COLLECTIONS_NAME", item.name)
                this.arguments = arg
            }
        }

    }
}
