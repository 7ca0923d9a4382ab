/*
 * Shows song search results as a list screen driven by an injected presenter. onViewCreated binds
 * the base view with the presenter, sets up the toolbar and list layout, then runs the presenter.
 * attachListener replaces the progress view with the list and a new adapter. detachListener hides
 * the progress view, shows an error toast and sets the shared loading flag. onScreenReady
 * refreshes rows only once an adapter exists. Song taps and the "more" action pop this screen
 * before forwarding to the activity host.
 */
package app.search.results

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di4.ComponentProvider
import app.song.IdListSource
import app.song.Song
import app.ui.BaseFragment
import app.view2.Listener
import callbacks.ActionCallback
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.showToast
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import toolbar.ToolbarControl
import navigation.HostCallbacks
import javax.inject.Inject
import listener.SongResultListener
import loading.LoadingController
import toolbar.ToolbarModel
import ui.adapter2.SongAdapter
import ui.adapter2.SongAdapter.SongCallback

class SongSearchResultFragment : BaseFragment(), SongCallback, Listener {

    @Inject
    lateinit var presenter: ActionCallback

    val parentContainer: RelativeFlipLayout by fragmentViewBinding<RelativeFlipLayout>(
        R.id.result_song_container
    )

    private val recyclerView: RecyclerView? by fragmentViewBinding<RecyclerView>(R.id.result_song_recycler)
    /**
     * Assigned only in attachListener; onScreenReady skips it until results arrive.
     */
    private lateinit var adapter: SongAdapter
    private val progressContainer: View? by fragmentViewBinding<View>(R.id.result_song_progress)
    override fun getScreenName(): String = "Search result - songs"

    /**
     * The toolbar gets the results title with the songs subtitle, an arrow and no side icon. The
     * recycler also gets its vertical LinearLayoutManager here, before any adapter is attached.
     */
    private fun setupSearchHeader(rootView: View) {
        val model = ToolbarModel(
            getString(R.string.search_results),
            getString(R.string.search_songs),
            ToolbarModel.NavigationIcon.ARROW,
            ToolbarModel.SideIcon.NONE
        )
        val callbacks: ToolbarControl.HeaderCallbacks? = this.getFragmentHost()
        ToolbarControl(rootView, model, callbacks, this)
        this.recyclerView?.layoutManager= LinearLayoutManager(context)
        this.recyclerView?.setHasFixedSize(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The shared loading flag is cleared while the view is built; detachListener sets it back
        // to true on failure.
        LoadingController.getInstance().isLoading = false
        return inflater.inflate(R.layout.fragment_result_song, container, false)
    }

    public override fun onScreenReady() {
        super.onScreenReady()
        // Redraws all rows once attachListener has set the adapter.
        if (this::adapter.isInitialized) adapter.notifyDataSetChanged()
    }

    override fun attachListener(searchData: IdListSource) {
        progressContainer?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
        adapter = SongAdapter(searchData, this@SongSearchResultFragment)
        recyclerView?.adapter=adapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // presenter is lateinit, so it must be injected before this point or reading it throws
        // UninitializedPropertyAccessException. run comes last, after the toolbar and the layout
        // manager exist.
        super.bindView(view, savedInstanceState, presenter)
        setupSearchHeader(view)
        presenter.run()
    }

    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)
        // Calls super first, then passes this fragment to the queue callback builder and again to
        // onEvent on the built object.
        component.queueCallbackBuilder().withEvent(this).build().onEvent(this)
    }

    override fun onInitViews() {
        super.onInitViews()
        // Bottom insets go on both the list and the progress view, since either one may be the
        // visible view.
        recyclerView?.applyInsetsToPadding(Edge.BOTTOM)
        progressContainer?.applyInsetsToPadding(Edge.BOTTOM)
    }

    override fun detachListener() {
        progressContainer?.visibility = View.GONE
        context?.showToast(R.string.first_run_error)
        LoadingController.getInstance().isLoading = true
    }

    override fun onMore() {
        onBackNavigate()
        // With no activity host this returns after the screen has already been popped, so no reply
        // screen opens.
        val openScreen: HostCallbacks = getActivityHost() ?: return
        val fragment = SearchReplyFragment.newInstance()
        openScreen.openScreen(fragment, true)
    }

    override fun onSongSelected(song: Song) {
        onBackNavigate()
        // A null host leaves the selection unhandled, although the screen has already been popped.
        val songResultListener: HostCallbacks? = getActivityHost()
        songResultListener?.onSongSelected(song)
    }


}
