/*
 * Shows a song list in a fast-scroll recycler, filled either from a database cursor or from a list
 * of string ids, and turns the scroll popup index on only for alphabetical sorts. The injected
 * presenter drives it. onViewCreated binds the presenter, subscribes it and asks it to refresh.
 * Its callbacks then build the toolbar and click handlers (updateFavorite), colour them
 * (setLoading) and push items (showCursorItems or showIndexedItems). The loading controller is
 * switched off while a load runs and back on when items or an error arrive. updateFavorite has to
 * run before setLoading or the sort dialog's click handler, because both read toolbarControl,
 * which only updateFavorite assigns.
 */
package app.artist

import base.RefreshableFragment
import android.database.Cursor
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.song.Song
import app.song.SongCategory
import adapter.SongListAdapter
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.ColorUtils
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.getColorCompat
import evolution.studio.evoclubuserseries.application.utils.showToast
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import evolution.studio.evoclubuserseries.presentation.view.recycler.CharRecyclerView
import app.catalog.GenreFragment
import app.catalog.LanguageFragment
import sortdialog.SortDialog
import sortdialog.SortScreen
import javax.inject.Inject
import toolbar.ToolbarModel
import app.di4.ComponentProvider
import app.ui.BaseFragment
import app.database2.DataSource
import contract.SongListPresenter
import listener.SongResultListener
import toolbar.ToolbarControl
import app.view.list.IndexedItemListView
import loading.LoadingController

class SongAllFragment :
  BaseFragment(),
  IndexedItemListView,
  SongResultListener, RefreshableFragment {
  val parentContainer: RelativeFlipLayout by fragmentViewBinding(R.id.parent_container)
  /**
   * The nullable views here are always reached with ?., so each step that touches them is skipped
   * whenever they yield null.
   */
  private val recyclerView: CharRecyclerView? by fragmentViewBinding(R.id.song_all_recycler)
  private val progressBar: View? by fragmentViewBinding(R.id.progress_container)
  private val navigationBar: View? by fragmentViewBinding(R.id.navigation_container)
  /**
   * Created once with this fragment and reused for every load; each load replaces its cursor or id
   * list rather than the adapter itself.
   */
  private val adapter: SongListAdapter = SongListAdapter(this)

  /**
   * Assigned only in updateFavorite, and each call builds a new one; reading it earlier throws
   * because it is lateinit.
   */
  private lateinit var toolbarControl: ToolbarControl

  @Inject lateinit var presenter: SongListPresenter

  /**
   * Returns the colour rather than applying it: the category's secondary value, else the
   * status_bar colour, or null when there is no category and no context.
   */
  private fun setStatusBarColor(songCategory: SongCategory?): Int? {
    val color = songCategory?.secondaryValue ?: context?.getColorCompat(R.color.status_bar)

    return color
  }

  /**
   * Hides the spinner and shows the list. Alphabetical sorts get a popup in the category colour
   * with white text and an adapter index; any other sort gets a transparent popup and no index.
   */
  private fun setIndexForSort(
    songSort: SortOrder,
    songCategory: SongCategory?,
  ) {
    progressBar?.visibility = View.GONE
    recyclerView?.visibility = View.VISIBLE

    when (songSort) {
      SortOrder.ALPHA, SortOrder.ALPHA_RUS -> {
        setStatusBarColor(songCategory)?.let { color -> recyclerView?.setPopupBackgroundColor(color) }
        recyclerView?.setPopupTextColor(Color.WHITE)
        adapter.setIndexVisible(true)
      }
      else -> {
        recyclerView?.setPopupBackgroundColor(Color.TRANSPARENT)
        recyclerView?.setPopupTextColor(Color.TRANSPARENT)
        adapter.setIndexVisible(false)
      }
    }
  }

  /**
   * The presenter's hideLoading callback opens the genre screen here and changes no view.
   */
  override fun hideLoading() = openGenres()

  private fun openGenres() {
    activityHost?.openScreen(GenreFragment.newInstance(true), true)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // Kept off while the view is created; showCursorItems, showIndexedItems and showProgress each
    // switch it back on.
    LoadingController.instance().setActive(false)

    return inflater.inflate(R.layout.fragment_song_all, container, false)
  }

  override fun showCursorItems(
    cursor: Cursor,
    index: ArrayMap<String, Int>,
    songSort: SortOrder,
    songCategory: SongCategory?,
  ) {
    // For ALPHA or ALPHA_RUS the letter-to-position map reaches the adapter before the new cursor
    // and the refresh below.
    if (songSort === SortOrder.ALPHA || songSort === SortOrder.ALPHA_RUS) {
      adapter.setSectionIndex(index)
    }

    adapter.setCursor(cursor)
    adapter.notifyDataSetChanged()
    setIndexForSort(songSort, songCategory)
    LoadingController.instance().setActive(true)
  }

  override fun getScreenName() = "All songs"

  /** Shown again once the screen above it is popped (MainActivity's back handling). */
  override fun refresh() = onScreenReady()

  /**
   * If the presenter reports that loading has ended, a fresh load starts with the spinner shown
   * and the list hidden; otherwise the current rows are only redrawn.
   */
  override fun onScreenReady() {
    super.onScreenReady()

    if (presenter.endedLoading()) {
      LoadingController.instance().setActive(false)
      progressBar?.visibility = View.VISIBLE
      recyclerView?.visibility = View.GONE
      presenter.loadData()
    } else {
      adapter.notifyDataSetChanged()
    }
  }

  override fun showHeader(dataSource: DataSource) {
    adapter.setDataSource(dataSource)
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    // The presenter is bound to this view before it is subscribed and asked to refresh.
    super.bindView(view, savedInstanceState, presenter)
    presenter.subscribeData()
    presenter.refreshView()
  }

  override fun injectComponent(component: ComponentProvider) {
    super.injectComponent(component)
    component.songComponentBuilder().fragment(this).build().inject(this)
  }

  override fun onInitViews() {
    super.onInitViews()
    navigationBar?.applyInsetsToPadding(Edge.BOTTOM)
  }

  /**
   * Acts as the failure path: hides the spinner, shows the first-run error toast and reactivates
   * the loading controller, while the list keeps whatever visibility it had.
   */
  override fun showProgress() {
    progressBar?.visibility = View.GONE
    context?.showToast(R.string.first_run_error)
    LoadingController.instance().setActive(true)
  }

  override fun showIndexedItems(
    idList: List<String>,
    map: ArrayMap<String, Int>?,
    songSort: SortOrder,
    songCategory: SongCategory?,
  ) {
    if (songSort === SortOrder.ALPHA || songSort === SortOrder.ALPHA_RUS) {
      adapter.setSectionIndex(map)
    }

    adapter.setStringIds(idList)
    adapter.notifyDataSetChanged()
    setIndexForSort(songSort, songCategory)
    LoadingController.instance().setActive(true)
  }

  /**
   * Builds the toolbar and wires the list and the three navigation fields; nothing happens when
   * the fragment has no view.
   */
  override fun updateFavorite(
    songSort: SortOrder,
    isLatin: Boolean,
    songCategory: SongCategory?,
  ) {
    val root = view ?: return

    val subtitle =
      songCategory?.getLocalizedName(isLatin)
        ?: getString(R.string.genre_all_song)

    val title =
      when (songSort) {
        SortOrder.POPULAR -> getString(R.string.dialog_sort_popular)
        SortOrder.NEW -> getString(R.string.dialog_sort_new)
        else -> getString(R.string.dialog_sort_alpha)
      }

    val model =
      ToolbarModel(
        subtitle = subtitle,
        title = title,
        navigationIcon = ToolbarModel.NavigationIcon.ARROW,
        sideIcon = ToolbarModel.SideIcon.SEARCH,
      )

    toolbarControl =
      ToolbarControl(
        root = root,
        model = model,
        host = fragmentHost,
        fragment = this,
      )

    // The adapter is attached here rather than in onCreateView, so rows appear only after this
    // callback has run.
    recyclerView?.layoutManager = LinearLayoutManager(context)
    recyclerView?.adapter = adapter
    recyclerView?.setHasFixedSize(false)

    // Each field forwards to a presenter call: sort to reloadView, genre to showContent, language
    // to showEmpty.
    val sortingField: View = root.findViewById(R.id.navigation_sort_text)
    sortingField.setOnClickListener { presenter.reloadView() }

    val genreField: View = root.findViewById(R.id.navigation_genre_text)
    genreField.setOnClickListener { presenter.showContent() }

    val languageField: View = root.findViewById(R.id.navigation_language_text)
    languageField.setOnClickListener { presenter.showEmpty() }

    // The three fields drop to 0.7 alpha while pressed.
    ColorUtils.setPressAlphaListeners(0.7f, sortingField, genreField, languageField)
  }

  override fun showEmpty() {
    activityHost?.openScreen(LanguageFragment.newInstance(true), true)
  }

  /**
   * Closes this screen through the activity's back handling before the song is handed to the host.
   */
  override fun onSongSelected(song: Song) {
    activity?.onBackPressed()
    activityHost?.onSongSelected(song)
  }

  override fun updateNew(
    sortOrder: SortOrder,
    isLatin: Boolean,
    songCategory: SongCategory?,
  ) {
    val context = this.context ?: return

    // isLatin is passed on as russianLocale unchanged.
    val sortDialog = SortDialog(context = context, sortType = sortOrder, russianLocale = isLatin, screen = SortScreen.SONG)
    sortDialog.setOnCancelListener { sortDialog.dismiss() }
    sortDialog.applyTheme(songCategory)

    sortDialog.setOnSortClickListener {
      // Only when setSortType returns true are the list hidden, the spinner shown, the title set
      // to the chosen sort and a reload started; the dialog is dismissed either way.
      val state = presenter.setSortType(sortDialog.selectedSortType)

      if (state) {
        LoadingController.instance().setActive(false)
        toolbarControl.titleView.setText(sortDialog.sortTitleRes)
        recyclerView?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE
        presenter.loadData()
      }

      sortDialog.dismiss()
    }

    sortDialog.show()
  }

  /**
   * Applies the category colours: the secondary colour to the scroll thumb, and the primary colour
   * (or colorDefault) to the toolbar and the navigation row. It also sets the localized category
   * name, or the all-songs label, as the subtitle.
   */
  override fun setLoading(
    isLatin: Boolean,
    songCategory: SongCategory?,
  ) {
    val color = setStatusBarColor(songCategory)
    color?.let { color -> recyclerView?.setThumbActiveColor(color) }

    val backgroundColor = songCategory?.primaryValue ?: context?.getColorCompat(R.color.colorDefault)
    backgroundColor?.let {
      toolbarControl.toolbarView.setBackgroundColor(backgroundColor)
      navigationBar?.setBackgroundColor(backgroundColor)
    }

    val subtitleText = songCategory?.getLocalizedName(isLatin) ?: getString(R.string.genre_all_song)
    toolbarControl.subtitleView.text = subtitleText
  }
}
