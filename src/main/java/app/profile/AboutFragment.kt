package app.profile

import android.graphics.Color
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.shareApp
import evolution.studio.evoclubuserseries.application.utils.tintMenuIcon

class AboutFragment : BaseSettingsFragment(), Toolbar.OnMenuItemClickListener {

    override val layoutResId: Int = R.layout.fragment_about
    /**
     * Nothing is loaded on this screen, so readiness needs no action.
     */
    override fun onScreenReady() {}

    override fun setupToolbar() {
        super.setupToolbar()
        toolbarTitle?.setText(R.string.title_about)
        // The menu must be inflated before findItem below can find the share item.
        toolbar?.inflateMenu(R.menu.about_toolbar)
        toolbar?.setOnMenuItemClickListener(this)

        // A missing toolbar or share item skips tinting instead of failing.
        val shareIcon = toolbar?.menu?.findItem(R.id.item_share) ?: return
        tintMenuIcon(shareIcon, Color.WHITE)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.item_share -> {
                shareApp(context)
                true
            }

            else -> false
        }
    }

}
