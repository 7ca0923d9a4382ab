/*
 * Shows the languages whose slug is enabled and writes the user's selection back to UserCache.
 * setBusy subscribes to the enabled names, and each emission starts a labels subscription. Each
 * labels emission is filtered by those names and sent to the view with the cached queueList as the
 * current selection. Any load error is logged and shown. showList stores the selection in three
 * forms: an empty list when all are selected, null when none are, otherwise the selected
 * languages.
 */
package presenter

import app.blacklist.UserCache
import app.presenter.view2.ListView
import data.db.LabelDao
import app.song.Language
import views.LanguageView

// Language presenter for Language Screen.
class LanguagePresenter(
    private val callback: LanguageView,
    private val userCache: UserCache,
    private val dbRepo: LabelDao
) : BasePresenter(), ListView {

    override fun setBusy(enabled: Boolean) {
        // Each call adds another subscription; it stays in the shared disposables until release().
        getDisposables().add(dbRepo.observeNames(enabled)
            .subscribe({ onEnabledLanguagesLoaded(it) }, { onEnabledLanguagesError(it) }))
    }

    private fun onEnabledLanguagesLoaded(list: List<String>) {
        fetchEnabledLanguages(list)
    }

    private fun onEnabledLanguagesError(error: Throwable) {
        handleLoadError(error)
    }

    private fun handleLoadError(error: Throwable) {
        logError(error)
        callback.showLoadError()
    }

    private fun fetchEnabledLanguages(list: List<String>) {
        // The enabled list is captured here, so every labels emission is filtered against the
        // names from the emission that started this subscription.
        getDisposables().add(dbRepo.observeLabels()
            .subscribe(
                { onLanguagesFetched(list, it) },
                { onFetchError(it) }
            )
        )
    }

    private fun onLanguagesFetched(enabledSlugList: List<String>, list: List<Language>) {
        filterByEnabledSlugs(list, enabledSlugList)
    }

    private fun onFetchError(error: Throwable) {
        handleLoadError(error)
    }

    // Keeps only the languages whose slug is in the enabled list
    private fun filterByEnabledSlugs(list: List<Language>, enabledSlugs: List<String>) {
        // contains on a List is a linear scan per language, and the input order is kept; for
        // example, languages en, fr, de with enabled [de, en] give [en, de].
        val filtered = ArrayList<Language>()
        for (language in list) {
            if (enabledSlugs.contains(language.slug)) {
                filtered.add(language)
            }
        }
        val selected = userCache.queueList
        callback.showLanguages(filtered, selected)
    }

    override fun showList(listLanguage: List<Language>) {
        // all() is true for an empty list, so an empty input also takes this branch and is stored
        // as an empty queueList.
        val listen = listLanguage.all { it.isSelected }
        if (listen) {
            val collection = userCache.queueList
            // The cache is reset only when it is null or non-empty; an already empty list is left
            // alone, and isLoaded is not touched.
            if (collection == null || collection.isNotEmpty()) {
                userCache.isLoaded = true
                userCache.queueList = ArrayList()
            }
            return
        }
        val list = ArrayList<Language>()
        for (language in listLanguage) {
            if (language.isSelected) {
                list.add(language)
            }
        }
        // None selected is stored as null, which is kept apart from the empty list that means all
        // selected.
        if (list.isEmpty()) {
            userCache.isLoaded = true
            userCache.queueList = null
        } else if (list != userCache.queueList) {
            userCache.isLoaded = true
            userCache.queueList = list.toMutableList()
        }
    }
}
