/*
 * Shows the full artist list in a fast-scroll recycler and lets the user re-sort it or move on to
 * the genre and language screens. The fragment only reacts: onViewCreated asks the injected
 * presenter to refresh and load, and the presenter answers through the ItemListView callbacks that
 * color the bars, build the toolbar and bottom buttons, open the sort dialog or deliver items.
 * Each reload started here hides the list, shows the progress container and clears the shared
 * LoadingController flag, and showItems or showProgress sets the flag back to true. toolbarControl
 * exists only after updateFavorite has run while the fragment has a view.
 */
package app.artist

import base.RefreshableFragment
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import adapter.ArtistListAdapter
import app.catalog.GenreFragment
import app.catalog.LanguageFragment
import app.di4.ComponentProvider
import app.song.Artist
import app.song.SongCategory
import app.ui.BaseFragment
import app.view.list.ItemListView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.getColorCompat
import evolution.studio.evoclubuserseries.application.utils.ColorUtils.setPressAlphaListeners
import evolution.studio.evoclubuserseries.application.utils.showToast
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import evolution.studio.evoclubuserseries.presentation.view.recycler.CharRecyclerView
import javax.inject.Inject
import listener.ArtistClickListener
import loading.LoadingController
import contract.SortablePresenter
import sortdialog.SortDialog
import sortdialog.SortScreen
import toolbar.ToolbarModel
import toolbar.ToolbarControl

class ArtistAllFragment : BaseFragment(), ItemListView, ArtistClickListener, RefreshableFragment {

    @Inject
    lateinit var presenter: SortablePresenter
    private lateinit var toolbarControl: ToolbarControl

    /**
     * The explicit JVM name keeps this property's getter from clashing with the
     * getParentContainer() function below, which would otherwise compile to the same JVM
     * signature.
     */
    @get:JvmName("parentContainerView")
    private val parentContainer: RelativeFlipLayout? by fragmentViewBinding(R.id.parent_container)
    private val recyclerView: CharRecyclerView? by fragmentViewBinding(R.id.artist_all_recycler)
    private val progressBar: View? by fragmentViewBinding(R.id.progress_container)
    private val navigationBar: View? by fragmentViewBinding(R.id.navigation_container)

    /**
     * Passes this fragment as the ArtistClickListener, so row taps arrive in onArtistClicked.
     */
    private val adapter = ArtistListAdapter(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears the shared loading flag before the first load; showItems or showProgress sets it
        // to true again.
        LoadingController.get().setLoading(false)
        return inflater.inflate(R.layout.fragment_artist_all, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The presenter is handed to bindView before refreshView and loadData run, so both calls
        // act on a view that is already bound.
        bindView(view, savedInstanceState, presenter)
        presenter.refreshView()
        presenter.loadData()
    }

    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)
        // Fills the lateinit presenter; this has to happen before onViewCreated reads it, or the
        // access throws UninitializedPropertyAccessException.
        component.artistAllBuilder().getParent(this).build().inject(this)
    }

    override fun onInitViews() {
        super.onInitViews()
        // Applies the bottom window inset as padding on the navigation container.
        navigationBar?.applyInsetsToPadding(Edge.BOTTOM)
    }

    override fun getScreenName(): String = "All artists"

    /** Shown again once the screen above it is popped (MainActivity's back handling). */
    override fun refresh() = onScreenReady()

    fun getParentContainer(): RelativeFlipLayout? = parentContainer

    /**
     * Colors the scrollbar thumb, toolbar and navigation bar from the category and sets the
     * subtitle; with no category it falls back to status_bar, colorDefault and the all-artists
     * title. toolbarControl must already be assigned by updateFavorite.
     */
    override fun setLoading(
        isFullOfInternet: Boolean,
        category: SongCategory?
    ) {
        val thumbColor = category?.secondaryValue
            ?: context?.getColorCompat(R.color.status_bar)
        thumbColor?.let { recyclerView?.setThumbActiveColor(it) }
        val barColor = category?.primaryValue
            ?: context?.getColorCompat(R.color.colorDefault)
        // barColor is null only when there is no category and no context, and then both bars keep
        // their current color.
        if (barColor != null) {
            toolbarControl.toolbarView.setBackgroundColor(barColor)
            navigationBar?.setBackgroundColor(barColor)
        }
        toolbarControl.subtitleView.text = category?.getLocalizedName(isFullOfInternet)
            ?: getString(R.string.title_artist_all)
    }

    /**
     * Builds the toolbar from the sort order and category, creates toolbarControl, attaches the
     * adapter and wires the three bottom buttons. With no view it returns at once and
     * toolbarControl stays unassigned.
     */
    override fun updateFavorite(type: SortOrder, isFullOfInternet: Boolean, category: SongCategory?) {
        val view  = getView() ?: return
        val subtitle = category?.getLocalizedName(isFullOfInternet) ?: getString(R.string.title_artist_all)
        val title = when (type) {
            // Every order other than POPULAR gets the alphabetical title.
            SortOrder.POPULAR -> getString(R.string.dialog_sort_popular)
            else -> getString(R.string.dialog_sort_alpha)
        }

        val state= ToolbarModel(title = title, subtitle = subtitle,
            navigationIcon = ToolbarModel.NavigationIcon.ARROW,
            sideIcon = ToolbarModel.SideIcon.SEARCH)

        toolbarControl = ToolbarControl(view, state, getFragmentHost(), this)

        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        recyclerView?.setHasFixedSize(true)

        val sortText  = view.findViewById<View>(R.id.navigation_sort_text)
        val genreText = view.findViewById<View>(R.id.navigation_genre_text)
        val langText  = view.findViewById<View>(R.id.navigation_language_text)

        // Each button only forwards to the presenter, which decides which callback of this
        // fragment follows.
        sortText.setOnClickListener  { presenter.reloadView() }
        genreText.setOnClickListener { presenter.showContent() }
        langText.setOnClickListener  { presenter.showEmpty() }
        setPressAlphaListeners(0.7f,  sortText, genreText, langText)
    }

    /**
     * Shows the sort dialog preset to the current order and themed by the category;
     * isFullOfInternet is passed as the dialog's russianLocale flag.
     */
    override fun updateNew(type: SortOrder, isFullOfInternet: Boolean, category: SongCategory?) {
        val ctx = context ?: return
        val dialog = SortDialog(
            context  = ctx,
            sortType = type,
            russianLocale = isFullOfInternet,
            screen   = SortScreen.ARTIST
        )
        dialog.setOnCancelListener { dialog.dismiss() }
        dialog.applyTheme(category)

        dialog.setOnSortClickListener {
            // A reload happens only when changeSortType returns true: the title takes the dialog's
            // text, the list is hidden behind the progress container and data is loaded again. The
            // dialog closes either way.
            if (presenter.changeSortType(dialog.selectedSortType)) {
                LoadingController.get().setLoading(false)
                toolbarControl.titleView.setText(dialog.sortTitleRes)
                recyclerView?.visibility = View.GONE
                progressBar?.visibility = View.VISIBLE
                presenter.loadData()
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun showItems(
        artists: List<Artist>,
        type: SortOrder,
        category: SongCategory?
    ) {
        progressBar?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
        // Replaces the whole data set and redraws every row, then rebuilds the letter index for
        // the same list and order.
        adapter.submitArtists(artists).notifyDataSetChanged()
        updateCharIndex(artists, type, category)
        LoadingController.get().setLoading(true)
    }

    /**
     * Cancels any running transition before passing the artist to the host activity; with no host
     * attached nothing more happens.
     */
    override fun onArtistClicked(artist: Artist) {
        cancelTransition()
        getActivityHost()?.onArtistClicked(artist)
    }

    override fun onScreenReady() {
        super.onScreenReady()
        // Reloads only when loadMore returns true, using the same hide-list, show-progress steps
        // as a sort change.
        if (presenter.loadMore()) {
            LoadingController.get().setLoading(false)
            progressBar?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
            presenter.loadData()
        }
    }

    // The letter popup is only shown for alphabetical sorting.
    private fun updateCharIndex(
        list: List<Artist>,
        type: SortOrder,
        category: SongCategory?
    ) {
        // For example, POPULAR fails both checks, so the popup colors turn transparent and the
        // index is hidden, while ALPHA or ALPHA_RUS go on to show it.
        if (type != SortOrder.ALPHA && type != SortOrder.ALPHA_RUS) {
            recyclerView?.setPopupBackgroundColor(Color.TRANSPARENT)
            recyclerView?.setPopupTextColor(Color.TRANSPARENT)
            adapter.setIndexVisible(false)
            return
        }

        // The popup background uses the same category-or-status_bar color that setLoading gives
        // the scrollbar thumb.
        val bgColor = resolveStatusBarColor(category)
        bgColor?.let { recyclerView?.setPopupBackgroundColor(it) }
        recyclerView?.setPopupTextColor(Color.WHITE)
        adapter.setIndexVisible(true)
        adapter.buildSectionIndex(list)
    }

    private fun resolveStatusBarColor(
        category: SongCategory?
    ): Int? = category?.secondaryValue ?: context?.getColorCompat(R.color.status_bar)

    /**
     * Opens the genre screen; like showEmpty it cancels any transition first and passes false to
     * newInstance and true to openScreen.
     */
    override fun hideLoading() = showGenres()

    private fun showGenres() {
        cancelTransition()
        getActivityHost()?.openScreen(GenreFragment.newInstance(false), true)
    }

    override fun showEmpty() {
        cancelTransition()
        getActivityHost()?.openScreen(LanguageFragment.newInstance(false), true)
    }

    /**
     * Hides the progress container without showing the list again, shows the first_run_error toast
     * and sets the loading flag back to true.
     */
    override fun showProgress() {
        progressBar?.visibility = View.GONE
        context?.showToast(R.string.first_run_error)
        LoadingController.get().setLoading(true)
    }
}
