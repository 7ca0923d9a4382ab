/*
 * Shows the about screen and lets the user share a store link for the running app. setupToolbar
 * sets the title, inflates the toolbar menu, registers this fragment as the click listener and
 * tints the share icon white. onMenuItemClick sends the share item to shareApp, which builds a
 * plain-text send intent and opens a system chooser.
 */
package app.profile

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.BitmapUtils

class AboutFragment : BaseSettingsFragment(), Toolbar.OnMenuItemClickListener {

    override val layoutResId: Int = R.layout.fragment_about
    override fun onScreenReady() {}

    override fun setupToolbar() {
        super.setupToolbar()
        toolbarTitle?.setText(R.string.title_about)
        toolbar?.inflateMenu(R.menu.about_toolbar)
        toolbar?.setOnMenuItemClickListener(this)

        // If the toolbar or the share item is absent, only the tint is skipped, because the title
        // and listener are already set.
        val shareIcon = toolbar?.menu?.findItem(R.id.item_share) ?: return
        BitmapUtils.tintMenuIcon(shareIcon, Color.WHITE)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Returning true marks the share click as handled, and any other item returns false so it
        // can be handled elsewhere.
        return when (item.itemId) {
            R.id.item_share -> {
                shareApp(context)
                true
            }

            else -> false
        }
    }

    /**
     * Offers the app's store page to any app that shares text.
     */
    private fun shareApp(context: Context?) {
        // With no attached context nothing is shared, because the link is built from the context's
        // package name.
        context ?: return
        val text = "https://play.google.com/store/apps/details?id=${context.packageName}"
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text), null))
    }

}
