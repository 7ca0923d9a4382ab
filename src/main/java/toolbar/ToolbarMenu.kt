package toolbar

import android.app.Activity
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import host.HostPresenter

/**
 * The drawer toggle of the host activity. A menu item picked in the drawer only marks the state
 * as loading; once the drawer has closed its tab colour is set, its screen is opened and the
 * drawer is unlocked again.
 */
class ToolbarMenu(
    activity: Activity,
    drawerLayout: DrawerLayout,
    private val state: ViewState,
    private val listener: Listener
) : ActionBarDrawerToggle(activity, drawerLayout, 0, 0) {

    override fun onDrawerClosed(drawerView: View) {
        super.onDrawerClosed(drawerView)
        if (state.loading) {
            state.loading = false
            listener.restoreTabColors()
            listener.openMenuScreen(false)
        }
        listener.setDrawerLocked(false)
    }

    interface Listener : HostPresenter {
        fun openMenuScreen(isBackstack: Boolean)
        fun restoreTabColors()
        fun setQueueTabColor(isActive: Boolean)
        fun setChatTabColor(isActive: Boolean)
    }
}
