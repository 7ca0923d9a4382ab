/*
 * Presenter that loads genres from GenreDao for a flag and hands them to ParentContainerHost2,
 * falling back on error. It also keeps the chosen language filter in UserCache and reports the
 * notify setting read at construction.
 */
package presenter

import app.song.SongCategory
import data.db.GenreDao
import app.settings.AppSettings
import app.blacklist.UserCache
import app.presenter.view2.SettingsView
import screen.ParentContainerHost2

class UserCachePresenter(
    private val callback: ParentContainerHost2,
    private val userCache: UserCache,
    private val dbRepo: GenreDao,
    preferences: AppSettings,
) : BasePresenter(), SettingsView {

    /**
     * Read once at construction; later preference changes are not seen.
     */
    private val preferenceEnabled = preferences.isNotifyEnabled

    private fun onCollectionsError(it: Throwable) {
        logError(it)
        callback.showFallback()
    }

    override fun isEnabled(): Boolean {
        return preferenceEnabled
    }

    override fun showDetails(language: SongCategory?) {
        val collection = userCache.languageFilter
        // Filters are compared by id: null against null, or id 3 against id 3, returns early, and
        // only a different id stores the filter and sets isLoaded.
        if (collection?.id == language?.id) return
        userCache.languageFilter = language
        userCache.isLoaded = true
    }

    override fun setEnabled(enabled: Boolean) {
        disposables.add(
            dbRepo.observeGenres(enabled)
                .subscribe({ callback.showCollections(it) }) { onCollectionsError(it) }
        )
    }
}
