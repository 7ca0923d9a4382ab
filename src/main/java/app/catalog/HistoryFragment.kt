/*
 * Shows the song history list in the sort order held by the presenter and lets the user switch
 * that order through a dialog. onCreateView inflates the layout, and onViewCreated binds it to the
 * presenter, builds the toolbar, list and sort button, then calls presenter.onBack. The same call
 * runs again from onScreenReady and after a new sort order is picked. Outcomes arrive through
 * onSongsLoaded or onLoadError, and each one hides the progress container and calls
 * setLoading(true), pairing with the setLoading(false) issued before each request. Tapping a row
 * forwards the song to the activity host.
 */
package app.catalog

import base.RefreshableFragment
import app.adapter.HistorySongsAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di4.ComponentProvider
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.ColorUtils.setPressAlphaListeners
import evolution.studio.evoclubuserseries.application.utils.hideKeyboard
import evolution.studio.evoclubuserseries.application.utils.showToast
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import toolbar.ToolbarControl
import javax.inject.Inject
import listener.SongResultListener
import loading.LoadingController
import app.presenter.view2.DetailView
import app.song.Song
import app.song.SongWithOrder
import sortdialog.SortDialog
import sortdialog.SortScreen
import toolbar.ToolbarModel
import app.ui.BaseFragment
import views.HistoryView

/**
 * The fragment itself is passed to the adapter, the toolbar and the sort button as their listener,
 * so it collects row taps, toolbar events and clicks in one place.
 */
class HistoryFragment : BaseFragment(), HistoryView, SongResultListener, View.OnClickListener, RefreshableFragment {

    // <-----------------------------------------------------------------------------------------> //

    @Inject
    internal lateinit var presenter: DetailView

    // <-----------------------------------------------------------------------------------------> //

    override fun getScreenName(): String = "History"

    /** Shown again once the screen above it is popped (MainActivity's back handling). */
    override fun refresh() = onScreenReady()

    override val parentContainer: RelativeFlipLayout
            by fragmentViewBinding(R.id.parent_container)

    /**
     * These bindings are declared nullable, so every use below is a safe call that does nothing
     * when the binding yields null.
     */
    private val recyclerView: RecyclerView?
            by fragmentViewBinding(R.id.history_recycler)

    private val navigationContainer: View?
            by fragmentViewBinding(R.id.navigation_container)

    private val progressBar: View? by fragmentViewBinding(R.id.progress_container)

    /**
     * This is assigned only in setupViews, and the sort dialog's listener later reads titleView
     * from it, so the dialog must not be opened before setupViews has run.
     */
    private lateinit var toolbarControl: ToolbarControl

    // <-----------------------------------------------------------------------------------------> //

    private val adapter by lazy { HistorySongsAdapter(presenter.getObject(), this) }

    // <-----------------------------------------------------------------------------------------> //

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Loading is set false as the view is created and set back to true only by onSongsLoaded
        // or onLoadError.
        LoadingController.getInstance().setLoading(false)
        val parentView: View = inflater.inflate(R.layout.fragment_history, container, false)
        return parentView
    }

    // <-----------------------------------------------------------------------------------------> //

    override fun onScreenReady() {
        super.onScreenReady()
        LoadingController.getInstance().setLoading(false)
        // Calling onBack here requests the list again each time the screen becomes ready,
        // including through refresh.
        presenter.onBack()
    }

    // <-----------------------------------------------------------------------------------------> //

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.bindView(view, savedInstanceState, presenter)
        // setupViews runs before the request so the recycler already has its layout manager and
        // adapter when onSongsLoaded fills it.
        setupViews(view)
        presenter.onBack()
    }

    // <-----------------------------------------------------------------------------------------> //

    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)
        // In the null-safe chain, if withListener or build returns null, onResult is skipped
        // without any error.
        component.callbackResultListenerBuilder().withListener(this)?.build()?.onResult(this)
    }

    // <-----------------------------------------------------------------------------------------> //

    override fun onInitViews() {
        super.onInitViews()
        // Only the bottom navigation container is padded for the system inset.
        navigationContainer?.applyInsetsToPadding(Edge.BOTTOM)
    }

    // <-----------------------------------------------------------------------------------------> //

    override fun onLoadError() {
        progressBar?.setVisibility(View.GONE)
        context?.showToast(R.string.first_run_error)
        // The error path still resets loading to true, so the flag does not stay false after a
        // failed request.
        LoadingController.getInstance().setLoading(true)
    }

    // <-----------------------------------------------------------------------------------------> //

    override fun onSongsLoaded(items: List<SongWithOrder>) {
        progressBar?.setVisibility(View.GONE)
        recyclerView?.setVisibility(View.VISIBLE)
        // setItems returns the adapter, so the whole list is replaced and redrawn in one full
        // notify.
        adapter.setItems(items).notifyDataSetChanged()
        LoadingController.getInstance().setLoading(true)
    }

    // <-----------------------------------------------------------------------------------------> //

    private fun setupViews(view: View) {
        val title: String = getString(R.string.title_history)
        // The toolbar's second text follows the current sort order; for example, SortOrder.ARTIST
        // gives the dialog_sort_artist string.
        val titleSuffix: String = getString(
            when (presenter.getObject()) {
                SortOrder.ARTIST -> R.string.dialog_sort_artist
                SortOrder.SONG -> R.string.dialog_sort_song
                SortOrder.POPULAR -> R.string.dialog_sort_popular
                else -> 0
            }
        )
        val model = ToolbarModel(title, titleSuffix, ToolbarModel.NavigationIcon.ARROW, ToolbarModel.SideIcon.SEARCH)
        toolbarControl = ToolbarControl(view, model, getFragmentHost(), this)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@HistoryFragment.context)
            setHasFixedSize(true)
            // The adapter is created lazily on this first access, using the sort order current at
            // that moment; later order changes go through presenter.showObject instead.
            adapter = this@HistoryFragment.adapter
        }
        view.findViewById<View>(R.id.navigation_sort_text).apply {
            setOnClickListener(this@HistoryFragment)
            // The sort label fades to 0.7 alpha while pressed and reports its clicks to onClick.
            setPressAlphaListeners(0.7f, this)
        }
    }

    // <-----------------------------------------------------------------------------------------> //

    override fun onClick(v: View) {
        when (v.id) {
            R.id.navigation_sort_text -> {
                activity?.hideKeyboard()
                // If the fragment is detached with no context, the dialog is not opened.
                val context: Context = context ?: return
                // The dialog receives the current order, the presenter's loaded state and the
                // HISTORY screen type.
                var sortDialog: SortDialog? = SortDialog(context, presenter.getObject(), presenter.isLoaded(), SortScreen.HISTORY).apply {
                    setOnCancelListener {
                        dismiss()
                    }
                    setOnSortClickListener { view: View ->
                        dismiss()
                        // A reload happens only when the choice differs; for example, with SONG
                        // current, picking SONG just closes the dialog, while picking ARTIST swaps
                        // the title, shows the progress, hides the list and requests again.
                        if (presenter.getObject() != selectedSortType) {
                            LoadingController.getInstance().setLoading(false)
                            toolbarControl.titleView.text = getString(this.sortTitleRes)
                            progressBar?.setVisibility(View.VISIBLE)
                            recyclerView?.setVisibility(View.GONE)
                            // showObject must store the new order before onBack, so the new
                            // request uses it.
                            presenter.showObject(selectedSortType)
                            presenter.onBack()
                        }
                        dismiss()
                    }
                }
                sortDialog?.show()
            }
        }
    }

    // <-----------------------------------------------------------------------------------------> //

    override fun onSongSelected(song: Song) {
        activity?.hideKeyboard()
        // The keyboard is hidden first, and the song is then handed to the activity host; nothing
        // happens when there is no host.
        getActivityHost()?.onSongSelected(song)
    }

}
