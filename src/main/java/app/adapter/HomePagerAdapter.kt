/*
 * Supplies the two home screen pages, catalog first and order second, to a ViewPager. The Tab enum
 * order fixes both the page count and which fragment each position gets.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT limits the resumed state to the page on screen.
 */
package app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.ui.catalog.CatalogFragment
import app.ui.order.OrderFragment

class HomePagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private enum class Tab {
        CATALOG,
        ORDER,
    }

    override fun getCount(): Int {
        return Tab.values().size
    }

    /**
     * Creates a new fragment on each call. A position other than 0 or 1 throws when indexing
     * values().
     */
    override fun getItem(position: Int): Fragment {
        return when (Tab.values()[position]) {
            Tab.CATALOG -> CatalogFragment()
            Tab.ORDER -> OrderFragment()
        }
    }
}
