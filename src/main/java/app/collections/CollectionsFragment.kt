/*
 * Shows a list of playlists that moves between three states, a progress view, a retry view and the
 * list, with only one of them visible at a time. setupViews starts it in the progress state and
 * presenter.start() then asks for data. The presenter answers through onSongsUpdated, which shows
 * the list, or onRefresh, which shows the retry view. The retry button returns to progress and
 * calls fetchCollections again. LoadingController.getInstance().refreshLandscape gets false
 * whenever loading begins and true when it ends, whether with data or with the retry view. Tapping
 * a playlist opens CollectionsMoreFragment for it.
 */
package app.collections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.collection.SongAdapter
import toolbar.ToolbarControl
import listener.CollectionClickListener
import app.di4.ComponentProvider
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge as InsetEdge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import javax.inject.Inject
import listeners.SongListListener
import loading.LoadingController
import app.presenter.contract.CollectionsContract
import app.song.Playlist
import toolbar.ToolbarModel
import toolbar.ToolbarModel.NavigationIcon
import toolbar.ToolbarModel.SideIcon
import app.ui.BaseFragment

class CollectionsFragment : BaseFragment(),
    SongListListener,
    CollectionClickListener<Playlist>,
    View.OnClickListener {

    /**
     * Views bound through fragmentViewBinding are nullable, so every use goes through ?. and does
     * nothing when the view is absent.
     */
    val parentContainer: RelativeFlipLayout? by fragmentViewBinding(R.id.parent_container)
    private val progressContainer: View? by fragmentViewBinding(R.id.progress_container)
    private val retryContainer: View? by fragmentViewBinding(R.id.collections_retry_container)
    private val recyclerView: RecyclerView? by fragmentViewBinding(R.id.collections_recycler)
    /**
     * Built lazily, so it first exists when setupViews attaches it; the fragment itself is passed
     * as the constructor argument.
     */
    private val adapter: SongAdapter by lazy { SongAdapter(this) }
    @Inject
    lateinit var presenter: CollectionsContract

    override fun getScreenName(): String = "Collections"

    override fun onItemClick(item: Playlist) {
        // onBackNavigate runs before the detail screen opens; newInstance copies the playlist's
        // uuid and name into that fragment's arguments.
        onBackNavigate()
        activityHost?.openFragment(CollectionsMoreFragment.newInstance(item), true)
    }

    override fun onSongsUpdated(songs: List<Playlist>) {
        progressContainer?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
        // setItems returns an object whose notifyDataSetChanged is called on it, so the whole list
        // is redrawn on each update.
        adapter.setItems(songs).notifyDataSetChanged()
        LoadingController.getInstance().refreshLandscape(true)
    }

    /**
     * Despite its name, this is the failure path: it swaps progress and list for the retry view.
     */
    override fun onRefresh() {
        progressContainer?.visibility = View.GONE
        retryContainer?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
        LoadingController.getInstance().refreshLandscape(true)
    }

    override fun onInitViews() {
        super.onInitViews()
        recyclerView?.applyInsetsToPadding(InsetEdge.BOTTOM)
        progressContainer?.applyInsetsToPadding(InsetEdge.BOTTOM)
        retryContainer?.applyInsetsToPadding(InsetEdge.BOTTOM)
    }

    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)

        // The fragment is both the handler given to the builder and the argument to handle.
        component.failureListenerBuilder()
            .withHandler(this)
            .build()
            .handle(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Sets the loading flag to false before inflating; onSongsUpdated or onRefresh sets it
        // back to true.
        LoadingController.getInstance().refreshLandscape(false)
        return inflater.inflate(R.layout.fragment_collections, container, false)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Only the retry button is handled, and any other view id is ignored.
            R.id.collections_retry_button -> {
                progressContainer?.visibility = View.VISIBLE
                retryContainer?.visibility = View.GONE
                presenter.fetchCollections()
                LoadingController.getInstance().refreshLandscape(false)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // setupViews runs before start() so its initial progress state cannot overwrite a result
        // that arrives during start().
        super.bindView(view, savedInstanceState, presenter)

        setupViews(view)
        presenter.start()
    }

    private fun setupViews(view: View) {
        val toolbarModel = ToolbarModel(
            getString(R.string.menu_item_collections),
            "",
            NavigationIcon.HAMBURGER,
            SideIcon.SEARCH
        )

        ToolbarControl(view, toolbarModel, fragmentHost, this)

        // Looked up directly rather than through fragmentViewBinding, so the layout must contain
        // this id.
        view.findViewById<View>(R.id.collections_retry_button).setOnClickListener(this)

        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.adapter = adapter

        // Initial state: progress shown, retry and list hidden until the presenter answers.
        progressContainer?.visibility = View.VISIBLE
        retryContainer?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
    }

}
