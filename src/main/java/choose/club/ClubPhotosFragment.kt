/*
 * Hosts a swipeable gallery of club photos under a toolbar whose title shows the current position
 * and total. newInstance packs the club name and URL list into arguments. setupViews builds a
 * PhotoPagerAdapter from that list, wires the back button, and registers a page callback. While
 * scrolling, the callback passes the visible pages complementary offsets through the adapter, and
 * on selection it updates the title. onViewCreated runs setupViews before onInitViews applies the
 * top inset to the toolbar.
 */
package choose.club

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.ui.BaseFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.presentation.view.container.FrameFlipLayout
import loading.LoadingController
import ui.club.PhotoPagerAdapter

class ClubPhotosFragment : BaseFragment() {

    val parentContainer by fragmentViewBinding<FrameFlipLayout>(R.id.club_photo_parent_container)
    private val toolbar by fragmentViewBinding<View>(R.id.toolbar)
    private val titleText by fragmentViewBinding<TextView>(R.id.toolbar_title_text)
    private val backImage by fragmentViewBinding<View>(R.id.toolbar_back_image)
    private val viewPager by fragmentViewBinding<ViewPager2>(R.id.club_photo_view_pager)
    /**
     * Created on first use in setupViews, so arguments must already be set. The page callback then
     * sends offsets to this same instance.
     */
    private val adapter by lazy { PhotoPagerAdapter(getPhotoUrls(), childFragmentManager, lifecycle) }

    private val clubNameLazy = lazy { arguments?.getString(EXTRA_CLUB_NAME) }
    /**
     * A missing list becomes empty, so the title then reads position 1 of 0.
     */
    private val photoUrlsLazy = lazy { arguments?.getStringArrayList(EXTRA_CLUB_PHOTO)?.toList() ?: emptyList() }

    private fun getClubName() = clubNameLazy.value
    private fun getPhotoUrls() = photoUrlsLazy.value

    companion object Factory {
        private const val EXTRA_CLUB_NAME = "EXTRA_CLUB_NAME"
        private const val EXTRA_CLUB_PHOTO = "EXTRA_CLUB_PHOTO"

        private var photoUrls: List<String> = emptyList()

        private fun handleBackClick(
            fragment: ClubPhotosFragment,
            v: View
        ) {
            // Delegates to the activity's back handling and does nothing once the fragment is
            // detached.
            fragment.activity?.onBackPressed()
        }

        fun newInstance(name: String, imageUrlList: List<String>) = ClubPhotosFragment()
            .apply {
                arguments = Bundle().apply {
                    putString(EXTRA_CLUB_NAME, name)
                    // Copied into an ArrayList because putStringArrayList requires that type.
                    putStringArrayList(EXTRA_CLUB_PHOTO, ArrayList(imageUrlList))
                }
            }
    }

    private fun setupViews() {
        photoUrls = getPhotoUrls()
        // Titles are 1-based, so the first page is labelled 1 before any selection callback fires.
        updateTitle(1)
        backImage?.setOnClickListener { handleBackClick(this, it) }
        viewPager?.adapter = adapter
        // ViewPager2 rejects a limit of 0, so an empty list is coerced to 1. Otherwise every page
        // is kept alive at once.
        viewPager?.offscreenPageLimit = getPhotoUrls().size.coerceAtLeast(1) // 預處理頁面
        viewPager?.registerOnPageChangeCallback(pageChangeListener)
    }

    private fun updateTitle(position: Int) {
        // The format receives the 1-based position and the total photo count.
        titleText?.text = requireContext().getString(R.string.club_photo_title, position, getPhotoUrls().size)
    }

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            // Example: dragging from page index 2 with positionOffset 0.3 gives page 2 an offset
            // of 0.7 and page 3 an offset of 0.3. On the last page there is no neighbour, so only
            // its own offset is set.
            adapter.setPageOffset(position, 1 - positionOffset)
            if (position != adapter.itemCount - 1) adapter.setPageOffset(position + 1, positionOffset)
        }

        override fun onPageSelected(position: Int) {
            // Converts the 0-based pager position to the 1-based title.
            updateTitle(position + 1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears the loading flag on the shared LoadingController before the layout is inflated.
        LoadingController.getInstance().setLoading(false)
        return inflater.inflate(R.layout.fragment_club_photo, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        onInitViews()
    }

    override fun onInitViews() {
        super.onInitViews()
        // Pads the toolbar by the top window inset.
        toolbar?.let { it.applyInsetsToPadding(Edge.TOP) }
    }

    /**
     * Includes the club name, which appears as "null" when none was passed.
     */
    override fun getScreenName(): String = "Club photos: ${getClubName()}"
}
