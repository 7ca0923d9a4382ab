/*
 * Presents a sortable, filterable item list read through a cursor DAO. The chosen sort order is
 * kept in the shared UserCache, not in this presenter. showMessage drives a load in three steps:
 * it shows the title, looks up a single item when no title is given, and then subscribes to the
 * filtered cursor page. Results reach the view tagged with the current sort order. All
 * subscriptions go into the inherited disposables, and every failure is logged and reported to the
 * view through handleError.
 */
package presenters

import app.blacklist.UserCache
import app.itemlist.ItemListView
import app.settings.AppSettings
import data.db.CursorDao
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import listui.SortedListView
import presenter.BasePresenter

class SortedListPresenter(
    private val callback: SortedListView,
    private val userCache: UserCache,
    private val dbRepo: CursorDao,
    preferenceRepo: AppSettings) :

    BasePresenter(), ItemListView {

    /**
     * Read once at construction, so clearSelection never sees a later change to this setting.
     */
    private val reversed: Boolean = preferenceRepo.isNotifyEnabled

    fun setSortType(value: SortOrder) {
        userCache.primaryMode = value
    }

    /**
     * Always resets the view first. Returns false and changes nothing when sortType is already
     * selected; otherwise it stores sortType and returns true.
     */
    override fun isFavorite(sortType: SortOrder): Boolean {
        callback.resetState()

        if (getSelectedItem() == sortType) {
            return false
        }

        setSortType(sortType)
        return true
    }

    /**
     * Each call adds a new subscription. The sort order passed with pair.first and pair.second is
     * read when each page is emitted, not when the call is made.
     */
    override fun setFilter(value: String?) {
        disposables.add(
            dbRepo.observeCursorPage(value)
                .subscribe(
                    { pair ->
                        callback.showQueryResult(
                            pair.first,
                            pair.second,
                            getSelectedItem()
                        )
                    },
                    { error ->
                        handleError(error)
                    }
                )
        )
    }

    override fun clearSelection() {
        callback.showProgress()
        callback.setSorting(getSelectedItem(), reversed)
    }

    override fun getSelectedItem(): SortOrder =
        userCache.primaryMode

    override fun reload() {
        callback.showProgress()
        callback.refreshList()
    }

    override fun showMessage(
        title: String,
        query: String?
    ) {
        callback.showTitle(title, getSelectedItem())
        fetchByQuery(title, query)
        setFilter(query)
    }

    private fun handleError(
        error: Throwable
    ) {
        logError(error)
        callback.showError()
    }

    // An item is only looked up when no title is given.
    private fun fetchByQuery(
        type: String,
        query: String?
    ) {

        if (type.isNotEmpty()) {
            return
        }

        // A null or empty query shows the first entity; any other query looks up the entity
        // matching it.
        if (query.isNullOrEmpty()) {

            disposables.add(
                dbRepo.observeFirst()
                    .subscribe(
                        { result ->
                            callback.showItem(result)
                        },
                        { error ->
                            handleError(error)
                        }
                    )
            )

        } else {

            // search by query
            disposables.add(
                dbRepo.observeEntity(query)
                    .subscribe(
                        { result ->
                            callback.showItem(result)
                        },
                        { error ->
                            handleError(error)
                        }
                    )
            )
        }
    }
}
