/*
 * Shows the user's favorite songs in a list and lets them change the sort order or drag songs into
 * a custom order. The injected ProfileView presenter drives the screen through callbacks.
 * showSortedList builds the toolbar and list and shows the spinner, then showSortedSongs hides the
 * spinner and fills the adapter. A sort chosen in the dialog resets the screen to loading. A drag
 * reorder kept in the adapter is handed back to the presenter on resume, on song selection and on
 * sort confirmation. LoadingController is set false while loading and true once songs or an error
 * are shown.
 */
package app.catalog

import base.RefreshableFragment
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.FavoriteSongsAdapter
import app.di4.ComponentProvider
import app.presenter.view2.ProfileView
import app.song.Song
import app.ui.BaseFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.ColorUtils
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.showToast
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import javax.inject.Inject
import listener.SongResultListener
import loading.LoadingController
import screen.ParentContainerHost
import sortdialog.SortDialog
import sortdialog.SortScreen
import app.ui.swipe.SwipeCallback
import toolbar.ToolbarModel
import toolbar.ToolbarModel.NavigationIcon
import toolbar.ToolbarModel.SideIcon
import toolbar.ToolbarControl

class FavoriteFragment : BaseFragment(), ParentContainerHost, SongResultListener, RefreshableFragment {

    override val parentContainer by fragmentViewBinding<RelativeFlipLayout>(R.id.parent_container)
    private val recyclerView by fragmentViewBinding<RecyclerView>(R.id.favorite_recycler)
    private val navigationContainer by fragmentViewBinding<View>(R.id.navigation_container)
    private val progressBar by fragmentViewBinding<View>(R.id.progress_container)

    private lateinit var toolbarControl: ToolbarControl

    /**
     * Built on first access with whatever presenter.getProfile() returns at that moment, so
     * presenter must already be injected by then; the first access is in showSortedList or in
     * syncCustomOrder from onResume.
     */
    private val adapter by lazy {
        FavoriteSongsAdapter(presenter.getProfile(), this)
    }

    /**
     * One callback instance lives as long as the fragment; showSortedSongs turns dragging on or
     * off on it, and each showSortedList call attaches it to the list.
     */
    private val swipeCallback = SwipeCallback()

    @Inject
    lateinit var presenter: ProfileView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Marks loading as not done until showSongs or showError sets it back to true.
        LoadingController.get().setLoading(false)
        return inflater.inflate(R.layout.fragment_favorite, container, false)
    }

    override fun onResume() {
        super.onResume()
        syncCustomOrder()
    }

    /**
     * Returns early if the fragment is not attached to a context; cancelling only dismisses, and
     * confirming goes through onSortDialogConfirmed.
     */
    override fun showSortDialog(sortType: SortOrder, favorite: Boolean) {
        val context = context ?: return
        val sortDialog = SortDialog(context, sortType, favorite, SortScreen.FAVORITE)
        sortDialog.setOnCancelListener(::onSortCancelled)
        sortDialog.setOnSortClickListener { onSortDialogConfirmed(sortDialog, it) }
        sortDialog.show()
    }

    override fun showSortedList(icon: Boolean, sortType: SortOrder) {
        val root = view ?: return

        // true gives a back arrow, false a hamburger icon.
        val sideIcon = if (icon) NavigationIcon.ARROW else NavigationIcon.HAMBURGER
        val title = getString(R.string.title_favorite)
        val subtitleRes =
            when (sortType) {
                SortOrder.ARTIST -> R.string.dialog_sort_artist
                SortOrder.SONG -> R.string.dialog_sort_song
                SortOrder.CUSTOM -> R.string.dialog_sort_custom
                else -> 0
            }
        val subtitle = getString(subtitleRes)

        val actionIcon = SideIcon.SEARCH
        val model =
            ToolbarModel(
                title = title,
                subtitle = subtitle,
                navigationIcon = sideIcon,
                sideIcon = actionIcon,
            )

        // Assigned only here; onSortDialogConfirmed reads toolbarControl.titleView, so a sort
        // confirmed before this method has run would hit an uninitialized lateinit.
        toolbarControl = ToolbarControl(root, model, fragmentHost, this)

        recyclerView?.run {
            layoutManager = LinearLayoutManager(this@FavoriteFragment.context)
            adapter = this@FavoriteFragment.adapter
            setHasFixedSize(true)
        }

        ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView)

        // The spinner stays up and the list stays hidden until showSortedSongs or showError runs.
        progressBar?.isVisible = true
        recyclerView?.isVisible = false

        // Looked up from the root view and null-safe, so a layout without this view leaves the
        // sort button unwired.
        val sortButton = root.findViewById<View>(R.id.navigation_sort_text)
        sortButton?.setOnClickListener { onSortClicked(it) }
        ColorUtils.setPressAlphaListeners(0.7F, sortButton)
    }

    override fun onScreenReady() {
        super.onScreenReady()
        presenter.showEmpty()
    }

    override fun showSongs(listSong: List<Song>) {
        // Replaces the whole item list and redraws every row; loading is then marked finished.
        adapter.setItems(listSong).notifyDataSetChanged()
        LoadingController.get().setLoading(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.bindView(view, savedInstanceState, presenter)
        // The flag comes from newInstance; it falls back to false when there are no arguments or
        // no such key.
        val extraButton = arguments?.getBoolean("EXTRA_MAIN_ICON_BACK", false) ?: false
        presenter.setRefreshing(extraButton)
        presenter.showLoading()
    }

    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)
        component.simpleListenerBuilder().withListener(this)?.build()?.notifyListener(this)
    }

    override fun onInitViews() {
        super.onInitViews()
        navigationContainer?.applyInsetsToPadding(Edge.BOTTOM)
    }

    override fun showError() {
        progressBar?.isVisible = false
        context?.showToast(R.string.first_run_error)
        LoadingController.get().setLoading(true)
    }

    override fun sendSyncBroadcast() {
        context?.let { ctx ->
            val intent = Intent("PLACE_MAIN")
            intent.putExtra("NAME_COMMAND", "COMMAND_MAIN_SYNC_REGISTER")
            intent.putExtras(Intent())
            ctx.sendBroadcast(intent)
        }
    }

    override fun showSortedSongs(
        listSong: List<Song>,
        sortType: SortOrder,
    ) {
        progressBar?.isVisible = false
        recyclerView?.isVisible = true

        // Dragging to reorder is only allowed in the custom order
        val isCustomOrder = sortType == SortOrder.CUSTOM
        swipeCallback.setDragEnabled(isCustomOrder)

        // The sort type is set before showSongs so the new items are bound under the new order.
        adapter.sortType = sortType
        showSongs(listSong)
    }

    override fun onSongSelected(song: Song) {
        // Hands over any pending reorder before the screen is left.
        syncCustomOrder()
        cancelTransition()
        activityHost?.onSongSelected(song)
    }

    override fun getScreenName(): String = "Favorites"

    /** Shown again once the screen above it is popped (MainActivity's back handling). */
    override fun refresh() = onScreenReady()

    private fun onSortClicked(view: View) {
        presenter.onFavoriteToggled()
    }

    private fun onSortCancelled(dialog: DialogInterface) {
        dialog.dismiss()
    }

    private fun onSortDialogConfirmed(
        dialog: SortDialog,
        view: View,
    ) {
        val sortType = dialog.selectedSortType
        // Only when the presenter accepts the chosen order does the screen return to loading, with
        // the title set from the dialog's sortTitleRes; otherwise the dialog simply closes.
        if (presenter.isFavorite(sortType)) {
            LoadingController.get().setLoading(false)
            toolbarControl.titleView.text = getString(dialog.sortTitleRes)
            progressBar?.isVisible = true
            recyclerView?.isVisible = false

            // Any pending custom reorder is pushed before presenter.hideEmpty is called.
            syncCustomOrder()
            presenter.hideEmpty()
        }
        dialog.dismiss()
    }

    // Hands a reordered custom list back to the presenter once
    private fun syncCustomOrder() {
        // For example, with the profile on ARTIST nothing is sent. With CUSTOM and isChanged false
        // nothing is sent either. With CUSTOM and a drag made, the items go to presenter.showItems
        // and the flag is cleared so the next onResume does not resend them.
        val sortType = presenter.getProfile()
        if (sortType != SortOrder.CUSTOM) return
        if (!adapter.isChanged) return
        presenter.showItems(adapter.getItems())
        adapter.isChanged = false
    }

    companion object {

        /**
         * The flag is stored under the key that onViewCreated reads and passes to
         * presenter.setRefreshing.
         */
        fun newInstance(main: Boolean) =
            FavoriteFragment().apply {
                arguments =
                    bundleOf(
                        "EXTRA_MAIN_ICON_BACK" to main
                    )
            }
    }
}
