/*
 * View contract for a profile screen: a loading state, a Song list with refreshing and empty
 * states, and favorite checks and toggling for a SortOrder profile.
 */
package app.presenter.view2

import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import app.song.Song

interface ProfileView : BaseView {

    fun showLoading()

    fun showItems(items: List<Song>)

    fun setRefreshing(refreshing: Boolean)

    fun showEmpty()

    fun hideEmpty()

    fun isFavorite(item: SortOrder): Boolean

    fun onFavoriteToggled()

    fun getProfile(): SortOrder
}
