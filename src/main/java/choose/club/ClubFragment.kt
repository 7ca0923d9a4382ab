/*
 * Shows one club's details as a sectioned RecyclerView under a collapsing photo header, with four
 * tabs that jump to sections. The club id, name and photo URLs arrive in the arguments bundle, and
 * the injected presenter is asked to load by id through setIndex. The results come back through
 * showItems or showEmptyState. Tabs and list follow each other both ways: a tab tap smooth-scrolls
 * to its section's first row, and scrolling selects the tab of the first visible row. The flags
 * isScrolling and isTabSelecting stop each direction from triggering the other. The window's top
 * inset, captured once, sizes a fill view as the app bar collapses.
 */
package choose.club

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSmoothScroller
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToMargins
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.createViewIntent
import evolution.studio.evoclubuserseries.application.utils.dialNumber
import evolution.studio.evoclubuserseries.application.utils.getMargins
import evolution.studio.evoclubuserseries.application.utils.getPadding
import evolution.studio.evoclubuserseries.application.utils.indexOfFirstOrNull
import evolution.studio.evoclubuserseries.application.utils.listenReadyOrFailed
import evolution.studio.evoclubuserseries.application.utils.openInstagram
import evolution.studio.evoclubuserseries.application.utils.openLink
import evolution.studio.evoclubuserseries.application.utils.openMap
import evolution.studio.evoclubuserseries.application.utils.openUrl
import evolution.studio.evoclubuserseries.application.utils.requestInsetsWhenAttached
import evolution.studio.evoclubuserseries.application.utils.setPaddingPartial
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import ui.club.ClubScreenAdapter
import javax.inject.Inject
import kotlin.math.min
import app.di4.ComponentProvider
import app.ui.BaseFragment
import base.RefreshableFragment
import app.location.IndexView
import model.item.PlaceItem
import model.item.SectionItem
import model.item.ShopDetailItem
import web.PolicyOpener
import ui.ItemListView
import loading.LoadingController

class ClubFragment : BaseFragment(), ItemListView, ClubScreenAdapter.Callback, RefreshableFragment {

    companion object {

        /**
         * Stores the club's id, name and a copy of its photo URL list in the arguments; the lazy
         * clubId, clubName and photoList read them back under the same keys.
         */
        fun newInstance(item: ShopDetailItem) = ClubFragment().apply {
            val bundle = Bundle().apply {
                putInt("EXTRA_CLUB_ID", item.id)
                putString("EXTRA_CLUB_NAME", item.name)
                putStringArrayList("EXTRA_CLUB_PHOTO", ArrayList(item.imageUrlList))
            }
            arguments = bundle
        }

        /**
         * Kept in the companion object, so every instance of the fragment shares it, and it
         * outlives any single view; setItems overwrites it with each new list.
         */
        private var items: List<SectionItem> = emptyList()

    }

    /**
     * Filled during injectComponent; setIndex starts a load, and release is called when the view
     * is destroyed.
     */
    @Inject
    lateinit var presenter: IndexView

    /**
     * These bindings are nullable, so every use goes through a safe call and does nothing while no
     * view exists.
     */
    val parentContainer: RelativeFlipLayout? by fragmentViewBinding(R.id.club_parent_container)
    private val imageView: ImageView? by fragmentViewBinding(R.id.club_image)
    private val imageClickView: View? by fragmentViewBinding(R.id.club_image_click_view)
    private val appBarLayout: AppBarLayout? by fragmentViewBinding(R.id.club_bar_layout)
    private val countText: TextView? by fragmentViewBinding(R.id.club_count_text)
    private val backImage: View? by fragmentViewBinding(R.id.toolbar_back_image)
    private val tabFillView: View? by fragmentViewBinding(R.id.club_tab_fill_view)
    private val tabLayout: TabLayout? by fragmentViewBinding(R.id.club_tab_layout)
    private val recyclerView: RecyclerView? by fragmentViewBinding(R.id.club_recycler)
    private val reviewCard: View? by fragmentViewBinding(R.id.club_add_review_card)
    private val reviewText: View? by fragmentViewBinding(R.id.club_add_review_text)

    private val adapter by lazy {
        ClubScreenAdapter(callback = this)
    }

    /**
     * Bundle.getInt gives 0 when the key is absent, so this is null only when there are no
     * arguments at all.
     */
    private val clubId by lazy {
        arguments?.getInt("EXTRA_CLUB_ID")
    }

    private val clubName by lazy {
        arguments?.getString("EXTRA_CLUB_NAME")
    }

    private val photoList by lazy {
        arguments?.getStringArrayList("EXTRA_CLUB_PHOTO")
            ?.let {
                it.toList()
            }
    }

    /**
     * Stays null until the first window insets arrive, and until then offsetChangedListener
     * changes nothing.
     */
    private var insetTop: Int? = null
    private val photoCache = PolicyOpener()
    /**
     * Carries deferred photo retries from loadPhoto; onDestroyView clears its queue so no retry
     * runs after the view is gone.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * A new scroller instance is created for every tab tap.
     */
    private val tabScroller: TopSnapScroller
        get() = TopSnapScroller(context)

    /**
     * Each of these positions is recomputed from the adapter's current items on every read, and it
     * is null when that section type is absent. For example, items [Info, Karaoke, Social, Review]
     * give 0, 1, 2 and 3.
     */
    private val tabPositionOfCommon: Int?
        get() = adapter.getItems().indexOfFirstOrNull { it is SectionItem.InfoSection }

    private val tabPositionOfPhotos: Int?
        get() = adapter.getItems().indexOfFirstOrNull { it is SectionItem.KaraokeSection }

    private val tabPositionOfTeams: Int?
        get() = adapter.getItems().indexOfFirstOrNull { it is SectionItem.SocialSection }

    // Reviews, or the empty reviews block when there are none
    private val tabPositionOfReviews: Int?
        get() {
            val list = adapter.getItems()
            return list.indexOfFirstOrNull { it is SectionItem.ReviewSection }
                ?: list.indexOfFirstOrNull { it is SectionItem.EmptyReviewSection }
        }

    /**
     * Despite the name, this is the last adapter index (size minus one, or -1 when empty), and the
     * scroll listener compares row positions with it.
     */
    private val photoCount: Int
        get() = adapter.getItems().lastIndex

    private val linearLayoutManager: LinearLayoutManager?
        get() = recyclerView?.layoutManager as? LinearLayoutManager

    /**
     * Gives "Club: null" when the arguments carry no name.
     */
    override fun getScreenName(): String = "Club: $clubName"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Marks the screen as not loaded until showItems or showEmptyState sets it back.
        LoadingController.get().setLoaded(false)
        return inflater.inflate(R.layout.fragment_club, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        onInitViews()
    }

    /**
     * Each time the screen becomes ready, the club's data is requested again.
     */
    override fun onScreenReady() {
        super.onScreenReady()
        handleTabBack()
    }

    /**
     * Collapses the header, shows a progress row and requests the data again; without a club id
     * the screen is left through back navigation.
     */
    override fun onRetry() {
        showTabFill()
        setItems(listOf(SectionItem.ProgressSection))
        clubId?.let {
            presenter.setIndex(it)
        } ?: run {
            activity?.onBackPressed()
        }
        LoadingController.get().setLoaded(false)
    }

    override fun onStop() {
        super.onStop()
        handleTabBack()
    }

    override fun refresh() = handleTabBack()

    /**
     * Releases the presenter and drops any queued photo retry, because both would otherwise refer
     * to a view that no longer exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.release()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onInitViews() {
        super.onInitViews()
        backImage?.applyInsetsToMargins(Edge.TOP)
        parentContainer?.apply {
            val padding = getPadding()
            val margins = getMargins()
            var isFirst = true
            // Records the top inset only the first time, then runs the offset listener once with
            // offset 0 so the fill view and tab padding are sized at once; the insets are returned
            // unchanged.
            ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
                if (isFirst) {
                    isFirst = false
                }
                if (insetTop == null) {
                    insetTop = insets.systemWindowInsetTop
                    offsetChangedListener.onOffsetChanged(appBarLayout, 0)
                }
                insets
            }
            requestInsetsWhenAttached()
        }
        recyclerView?.applyInsetsToPadding(Edge.BOTTOM)
        reviewCard?.applyInsetsToMargins(Edge.BOTTOM)
    }

    /**
     * The activated flag on tabLayout marks the collapsed state that showTabFill sets, so the
     * header is expanded again only after a progress or error state.
     */
    override fun showItems(list: List<SectionItem>) {
        if (tabLayout?.isActivated == true) {
            hideTabFill()
        }
        setItems(list)
        LoadingController.get().setLoaded(true)
    }

    override fun showEmptyState() {
        showTabFill()
        setItems(listOf(SectionItem.ErrorSection))
        LoadingController.get().setLoaded(true)
    }

    /**
     * This is true for any non-empty list, including the single progress row that setupViews
     * installs.
     */
    override fun isLoaded(): Boolean {
        return !adapter.getItems().isEmpty()
    }

    override fun getMinimumHeight(): Int? {
        return recyclerView?.height
    }

    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)
        // After the base injection, builds a component from the provider with this fragment as
        // both the listener and the result target.
        component.listenerItemBuilder()
            .setListener(this)
            .build()
            .onResult(this)
    }

    override fun onVkClick(item: SectionItem.SocialSection) {
        context?.apply {
            // The bare return leaves onVkClick, so a missing facebook value does nothing; the
            // other social handlers use the same pattern.
            openUrl(item.facebook ?: return)
        }
    }

    override fun onLocationClick(item: PlaceItem) {
        context?.apply {
            openMap(item)
        }
    }

    override fun onInstagramClick(item: SectionItem.SocialSection) {
        context?.apply {
            openInstagram(item.email ?: return)
        }
    }

    override fun onSiteClick(item: SectionItem.SocialSection) {
        // Unlike the other handlers, this passes the possibly null context straight to
        // photoCache.open.
        photoCache.open(context, createViewIntent(item.website ?: return))
    }

    override fun onFacebookClick(item: SectionItem.SocialSection) {
        context?.apply {
            openLink(item.link ?: return)
        }
    }

    override fun onPhoneClick(number: String) {
        context?.apply {
            dialNumber(number)
        }
    }

    /**
     * Replaces the whole list and redraws every row, because no item-level diff is done.
     */
    private fun setItems(list: List<SectionItem>) {
        items = list
        adapter.setItems(list).notifyDataSetChanged()
    }

    /**
     * Collapses the app bar without animation and sets the flag that showItems checks; hideTabFill
     * undoes both, with animation.
     */
    private fun showTabFill() {
        tabLayout?.isActivated = true
        appBarLayout?.setExpanded(false, false)
    }

    private fun hideTabFill() {
        tabLayout?.isActivated = false
        appBarLayout?.setExpanded(true, true)
    }

    /**
     * Walks every descendant, not only the direct children, because the tab labels sit inside
     * nested tab views.
     */
    private fun ViewGroup.forEachTextView(action: (TextView) -> Unit) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is TextView) {
                action(child)
            } else if (child is ViewGroup) {
                child.forEachTextView(action)
            }
        }
    }

    /**
     * The four tabs are added in the order common, karaoke, social, review, and the indices 0 to 3
     * used by selectTab and handleTabSelected rely on that order.
     */
    private fun setupViews() {
        backImage?.setOnClickListener {
            activity?.onBackPressed()
        }
        setupPhotoHeader()
        showTabFill()
        appBarLayout?.addOnOffsetChangedListener(offsetChangedListener)
        tabLayout?.apply {
            addTab(newTab().setText(R.string.club_tab_common))
            addTab(newTab().setText(R.string.club_tab_karaoke))
            addTab(newTab().setText(R.string.club_tab_social))
            addTab(newTab().setText(R.string.club_tab_review))
            forEachTextView {
                it.isAllCaps = false
            }
            addOnTabSelectedListener(tabSelectedListener)
        }
        recyclerView?.apply {
            setHasFixedSize(true)
            this.adapter = this@ClubFragment.adapter
            // Keeps the selected tab in sync with the section scrolled into view
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Ignores scroll events while a tab-triggered smooth scroll is running, so the
                    // list passing through other sections does not reselect tabs.
                    if (isScrolling) {
                        return
                    }
                    // Syncing runs only when all four section kinds are present.
                    tabPositionOfCommon ?: return
                    tabPositionOfPhotos ?: return
                    tabPositionOfTeams ?: return
                    tabPositionOfReviews ?: return
                    val photosCount = photoCount
                    // Example: Info 0, Karaoke 2, Social 4, Review 6, eight rows, so photosCount
                    // is 7. First visible row 3 falls in 2..3 and selects tab 1, unless row 7 is
                    // fully visible, in which case tab 3 is selected. Row 7 itself matches no
                    // range and changes nothing.
                    linearLayoutManager?.findFirstVisibleItemPosition()?.let { position ->
                        when {
                            (tabPositionOfCommon!!..(tabPositionOfPhotos!! - 1)).contains(position) -> {
                                selectTab(0)
                            }
                            (tabPositionOfPhotos!!..(tabPositionOfTeams!! - 1)).contains(position) -> {
                                // When the last completely visible row is the last adapter index, the reviews tab wins
                                // over this section.
                                if (linearLayoutManager?.findLastCompletelyVisibleItemPosition() == photosCount) selectTab(3)
                                else selectTab(1)
                            }
                            (tabPositionOfTeams!!..(tabPositionOfReviews!! - 1)).contains(position) -> {
                                if (linearLayoutManager?.findLastCompletelyVisibleItemPosition() == photosCount) selectTab(3)
                                else selectTab(2)
                            }
                            (tabPositionOfReviews!!..(photosCount - 1)).contains(position) -> {
                                selectTab(3)
                            }
                            else -> {
                                return
                            }
                        }
                    }
                }

                // Selects only when the tab is not already selected, and posts the selection so it
                // runs after the current scroll callback. The isTabSelecting flag makes the tab
                // listener skip scrolling for this selection.
                private fun selectTab(index: Int) {
                    val tab = tabLayout?.getTabAt(index) ?: return
                    if (!tab.isSelected) recyclerView?.post {
                        selectTabLazy(tab)
                    }
                }

                private fun selectTabLazy(tab: TabLayout.Tab) {
                    isTabSelecting = true
                    tab.select()
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // 1: the user started dragging the list
                    if (newState == 1) isScrolling = false
                }
            })
        }
        reviewText?.setOnClickListener {
            openClubDetail()
        }
        setItems(listOf(SectionItem.ProgressSection))
    }

    private fun setupPhotoHeader() {
        clubName ?: return
        photoList?.let {
            if (it.isNotEmpty()) {
                imageClickView?.setOnClickListener { _ ->
                    LoadingController.get().setLoaded(false)
                    // The gallery is wired up only for a non-empty photo list and gets the club
                    // name and the full list.
                    getActivityHost()?.openFragment(ClubPhotosFragment.newInstance(clubName!!, it), true)
                }
            }
            // For an empty list, indices.first is still 0, so loadPhoto runs with index 0 and
            // getOrNull yields null; the count then shows 0.
            val index = it.indices.first
            loadPhoto(it, index)
            val size = it.size
            countText?.text = "$size"
        }
    }

    // Falls back to the next photo of the list when loading fails
    private fun loadPhoto(urlList: List<String>, index: Int) {
        // On failure, the next index is tried through the handler, outside Glide's callback. With
        // three URLs, a failure at 0 queues 1 and a failure at 1 queues 2. A failure at 2 returns
        // false and stops.
        val url = urlList.getOrNull(index) ?: ""
        val imageView = imageView ?: return
        Glide.with(imageView)
            .load(url)
            .centerCrop()
            .placeholder(R.drawable.img_holder_list_big)
            .error(R.drawable.img_holder_list_big)
            .listenReadyOrFailed(
                onFailed = {
                    val nextIndex = index + 1
                    if (nextIndex in urlList.indices) {
                        handler.post {
                            loadPhoto(urlList, nextIndex)
                        }
                        true
                    } else {
                        false
                    }
                }
            )
            .into(imageView)
    }

    /**
     * This is shared by onScreenReady, onStop and refresh: it reloads by club id, or leaves the
     * screen when there is none.
     */
    private fun handleTabBack() {
        clubId?.let {
            presenter.setIndex(it)
        } ?: run {
            activity?.onBackPressed()
        }
    }

    private val offsetChangedListener =
        AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
            insetTop?.let {
                // The fraction goes from 0 when fully expanded to 1 when |verticalOffset| reaches
                // totalScrollRange. If totalScrollRange is 0, an offset of 0 gives NaN, which
                // toInt turns into 0.
                val offset =
                    min(1f, Math.abs(verticalOffset).toFloat() / layout.totalScrollRange)
                // Example: with a top inset of 96 and the bar half collapsed, 0.5 * 96 / 2 gives
                // 24 px of tab padding and fill height.
                val alpha = (offset * it / 2).toInt()
                tabLayout?.setPaddingPartial(top = alpha)
                tabFillView?.layoutParams?.height = alpha
                tabFillView?.requestLayout()
            }
        }

    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabUnselected(tab: TabLayout.Tab?) {}

        override fun onTabSelected(tab: TabLayout.Tab?) {
            handleTabSelected(tab)
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
            handleTabSelected(tab)
        }

        private fun handleTabSelected(tab: TabLayout.Tab?) {
            // A selection made by the scroll listener only clears the flag, so it does not scroll
            // the list back.
            if (isTabSelecting) {
                isTabSelecting = false
            } else {
                // Reselecting a tab also scrolls, so tapping the current tab returns to the start
                // of its section.
                val offset = when (tab?.position) {
                    0 -> tabPositionOfCommon
                    1 -> tabPositionOfPhotos
                    2 -> tabPositionOfTeams
                    3 -> tabPositionOfReviews
                    else -> null
                }
                offset?.let {
                    // Sets isScrolling so the scroll listener ignores the animation; it is cleared
                    // only when the user next drags the list. The header expands only for the
                    // common section and collapses for the others.
                    isScrolling = true
                    appBarLayout?.setExpanded(it == tabPositionOfCommon, true)
                    linearLayoutManager?.startSmoothScroll(tabScroller.apply { targetPosition = it })
                }
            }
        }
    }

    /**
     * Needs both the id and the name, and does nothing when either is missing.
     */
    private fun openClubDetail() {
        clubId ?: return
        clubName ?: return
        LoadingController.get().setLoaded(false)
        getActivityHost()?.openFragment(ClubReviewFragment.newInstance(clubId!!, clubName!!), true)
    }

    /**
     * Both flags are written and read only on the main thread, by the scroll listener, posted
     * runnables and the tab listener.
     */
    private var isTabSelecting = false
    private var isScrolling = false

    /**
     * getVerticalSnapPreference() returns SNAP_TO_START, so the target section is aligned to the top of the list.
     */
    private class TopSnapScroller(context: Context?) : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }

}
