/*
 * Pages through a list of photo strings with one full-screen photo fragment per position, which
 * the ViewPager2 state adapter creates on demand. Each created fragment is remembered by position,
 * so setPageOffset can pass a scroll offset to that page's applyZoom.
 */
package ui.club

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import choose.club.ClubPhotoFullFragment as PhotoFragment
import java.lang.ref.WeakReference

class PhotoPagerAdapter(
    private val photoList: List<String>,
    fm: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fm, lifecycle) {

    // Pages created so far, keyed by position; held weakly so the pager can release them
    private val fragments: MutableMap<Int, WeakReference<PhotoFragment>> = LinkedHashMap()

    /**
     * Returns null if no fragment has been made for the position yet or if it has been
     * garbage-collected.
     */
    private fun getFragment(position: Int): PhotoFragment? = fragments[position]?.get()

    override fun createFragment(position: Int): Fragment {
        // getOrNull hands null to newInstance for a position past the end of the list.
        val fragment = PhotoFragment.newInstance(photoList.getOrNull(position))
        fragments[position] = WeakReference(fragment)
        return fragment
    }

    /**
     * If the page is not currently held, the offset is dropped and no zoom is applied.
     */
    fun setPageOffset(position: Int, offset: Float) {
        getFragment(position)?.applyZoom(offset)
    }

    override fun getItemCount(): Int = photoList.size
}
