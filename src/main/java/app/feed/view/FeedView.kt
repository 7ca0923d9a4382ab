/*
 * Declares what a feed screen must support: progress and refresh indicators, title, count and
 * position, messages and errors, opening links, enabled and visible state, profile items and an
 * empty state.
 */
package app.feed.view

import android.net.Uri
import app.song.UserProfile

interface FeedView {

    fun showProgress()

    fun hideProgress()

    fun showTitle(title: String?)

    fun showCount(count: Int)

    fun setRefreshing(isRefreshing: Boolean)

    fun showPosition(position: Int)

    fun showMessage(message: String)

    fun openLink(link: Uri, title: String)

    fun setEnabled(enabled: Boolean)

    fun setVisible(visible: Boolean)

    fun showItem(vkFeedItem: UserProfile)

    fun showEmpty()

    fun showError(error: String)
}
