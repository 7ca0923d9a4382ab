/*
 * Shows the songs of one update in a list, driven by an injected presenter through the UpdateView
 * callbacks. The title and optional number from the arguments go to presenter.showMessage once the
 * view exists. showToolbar builds the toolbar, wires the list and the navigation buttons, and
 * shows the progress view; showSongs or showError then replaces it. toolbarControl is assigned
 * only in showToolbar, so updateSubtitle and the sort dialog's click handler need it to have run
 * first. The LoadingController flag is set false when work starts and true when songs or an error
 * arrive.
 */
package app.ui.fragment

import base.RefreshableFragment
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import contract.UpdateView
import toolbar.ToolbarControl
import app.database2.DataSource
import app.di4.ComponentProvider
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.ColorUtils
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.showToast
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow.ItemRow
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow.ItemRow.DefaultItemRow
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import app.itemlist.ItemListView
import javax.inject.Inject
import listener.SongResultListener
import loading.LoadingController
import app.song.Song
import app.songlist.SongListAdapter
import sortdialog.SortDialog
import sortdialog.SortScreen
import toolbar.ToolbarModel
import app.ui.BaseFragment

class UpdateFragment : BaseFragment(), UpdateView, UpdateView.Listener, SongResultListener, RefreshableFragment {

    companion object {

        private const val EXTRA_UPDATE_TITLE = "EXTRA_UPDATE_TITLE"
        private const val EXTRA_UPDATE_NUMBER = "EXTRA_UPDATE_NUMBER"

        /**
         * number may be null, and a null is stored as is; onViewCreated reads both values back and
         * passes them to the presenter.
         */
        fun newInstance(title: String, number: String? = null): UpdateFragment {
            val fragment = UpdateFragment()
            val args = Bundle()
            args.putString(EXTRA_UPDATE_TITLE, title)
            args.putString(EXTRA_UPDATE_NUMBER, number)
            fragment.setArguments(args)

            return fragment
        }
    }

    override val parentContainer: RelativeFlipLayout? by fragmentViewBinding(R.id.parent_container)
    private val recyclerView: RecyclerView? by fragmentViewBinding(R.id.update_recycler)
    private val navigationContainer: View? by fragmentViewBinding(R.id.navigation_container)
    private val progressContainer: View? by fragmentViewBinding(R.id.progress_container)

    private lateinit var toolbarControl: ToolbarControl

    /**
     * Built on first use, so presenter must already be injected. The fragment keeps this instance,
     * so it is reused if the view is recreated after onDestroyView closed it.
     */
    private val adapter: SongListAdapter by lazy {
        SongListAdapter(presenter.getSelectedItem(), this)
    }

    @Inject lateinit var presenter: ItemListView

    /**
     * Last row passed to onItemSelected; it is used to ignore repeat selections and to reapply the
     * filter after a sort choice.
     */
    private var selectedItem: ItemRow? = null
    override fun getScreenName() = "Songs from update"

    /** Shown again once the screen above it is popped (MainActivity's back handling). */
    override fun refresh() = onScreenReady()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Marks loading as not finished; showSongs and showError set it back to true.
        LoadingController.getInstance().setLoading(false)
        return inflater.inflate(R.layout.fragment_update, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.bindView(view, savedInstanceState, presenter)
        // Falls back to an empty title when the arguments or the key are missing.
        val updateTitle = arguments?.getString(EXTRA_UPDATE_TITLE, "") ?: ""
        val updateNumber = arguments?.getString(EXTRA_UPDATE_NUMBER)
        presenter.showMessage(updateTitle, updateNumber)
    }

    override fun injectComponent(componentProvider: ComponentProvider) {
        super.injectComponent(componentProvider)
        componentProvider.modelAttacherBuilder()
            .withTarget(this)
            .build()
            .attach(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter.close()
    }

    override fun onInitViews() {
        super.onInitViews()
        navigationContainer?.applyInsetsToPadding(Edge.BOTTOM)
    }

    override fun showSongs(cursor: Cursor, dataSource: DataSource, sortType: SortOrder) {
        progressContainer?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE

        // The data source is set before the cursor is swapped, and the whole list is redrawn
        // because the sort type changes along with the rows.
        adapter.setDataSource(dataSource)
        adapter.swapCursor(cursor)
        adapter.sortType = sortType
        adapter.notifyDataSetChanged()

        LoadingController.getInstance().setLoading(true)
    }

    override fun showSortDialog(sortType: SortOrder, isAsc: Boolean) {
        val context = context ?: return

        val sortDialog = SortDialog(context, sortType, isAsc, SortScreen.UPDATE)
        // Cancelling the dialog also leaves this screen through the activity's back handling.
        sortDialog.setOnCancelListener { activity?.onBackPressed() }
        sortDialog.setOnSortClickListener {
            // Only a sort type that the presenter's isFavorite accepts triggers a reload. It
            // reapplies the filter for selectedItem, or for null when nothing is selected yet. Any
            // other choice just closes the dialog.
            if (presenter.isFavorite(sortDialog.selectedSortType)) {
                LoadingController.getInstance().setLoading(false)

                // Reads toolbarControl, which throws if showToolbar has not run yet.
                toolbarControl.titleView.setText(sortDialog.sortTitleRes)
                progressContainer?.visibility = View.VISIBLE
                this.recyclerView?.visibility = View.GONE

                presenter.setFilter(selectedItem?.number)
            }

            sortDialog.dismiss()
        }

        sortDialog.show()
    }

    override fun showToolbar(updateTitle: String, sortType: SortOrder) {
        val view = this.view ?: return

        // Picks the subtitle string for the current sort order; other orders get 0.
        val titleRes: Int = when (sortType) {
            SortOrder.ARTIST -> R.string.dialog_sort_artist
            SortOrder.SONG -> R.string.dialog_sort_song
            else -> 0
        }

        val toolbarModel = ToolbarModel(
            title = updateTitle,
            subtitle = getString(titleRes),
            navigationIcon = ToolbarModel.NavigationIcon.ARROW,
            sideIcon = ToolbarModel.SideIcon.SEARCH
        )
        // The only place toolbarControl is set; later subtitle changes go through it.
        toolbarControl = ToolbarControl(view, toolbarModel, fragmentHost, this)

        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.adapter = adapter

        // The progress view stays up until showSongs or showError hides it.
        progressContainer?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE

        val sortTextView = view.findViewById<View>(R.id.navigation_sort_text)
        sortTextView.setOnClickListener {
            presenter.clearSelection()
        }
        val updateTextView = view.findViewById<View>(R.id.navigation_update_text)
        updateTextView.setOnClickListener {
            presenter.reload()
        }

        // Both navigation texts drop to 0.7 alpha while pressed.
        ColorUtils.setPressAlphaListeners(0.7f, sortTextView, updateTextView)
    }

    override fun showError() {
        progressContainer?.visibility = View.GONE
        context?.showToast(R.string.first_run_error)
        LoadingController.getInstance().setLoading(true)
    }

    override fun onItemSelected(item: ItemRow) {
        // Selecting the row that is already selected does nothing, so no extra reload.
        if(item == selectedItem) return

        LoadingController.getInstance().setLoading(false)

        selectedItem = item

        // set update title as subtitle
        updateSubtitle(item)

        // apply filter for the selected item
        presenter.setFilter(item.number)
    }

    /**
     * Leaves this screen first, then hands the song to the host activity.
     */
    override fun onSongSelected(song: Song) {
        activity?.onBackPressed()

        activityHost?.onSongSelected(song)
    }

    override fun openUpdateAll() {
        activityHost?.openFragment(UpdateAllFragment(), true)
    }

    override fun onScreenReady() {
        super.onScreenReady()
        // Redraws every row when the screen becomes ready again, including after refresh.
        adapter.notifyDataSetChanged()
    }

    override fun updateSubtitle(item: ItemRow) {
        val subtitleTextView = toolbarControl.subtitleView
        // DefaultItemRow hides the subtitle; any other row shows its formatted details.
        if(item !is DefaultItemRow) {
            subtitleTextView.visibility = View.VISIBLE
            // display selected update
            val monthsNames = subtitleTextView.resources.getStringArray(R.array.months)
            // item.total is taken as a one-based month: total 1 selects the first name in the
            // array. Values outside the array give null instead of throwing.
            val monthLocalName = monthsNames.getOrNull(item.total - 1)
            // Fills the toolbar title format with the row's code, the month name and the flag, in
            // that order.
            val updateTitle = String.format(
                getString(R.string.main_updates_toolbar_title),
                item.code,
                monthLocalName,
                item.flag
            )

            subtitleTextView.text = updateTitle
        } else {
            subtitleTextView.visibility = View.GONE
        }
    }
}
