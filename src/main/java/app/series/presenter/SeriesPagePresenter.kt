/*
 * Presents an indexed item list whose header comes from dbRepo.observeUserInfo and whose items
 * come either from category lists cached in UserCache or from dbRepo.observeCursorWithCounts.
 * subscribeData must run first, because loadData only shows progress until the first header
 * emission sets loaded. Each header emission reloads the list. Cached categories are used only
 * with no language filter and an empty queue, and the alphabetical modes also get a letter index.
 */
package app.series.presenter

import android.util.ArrayMap
import contract.SongListPresenter
import data.db.DatabaseRepository
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder
import org.json.JSONObject
import presenter.BasePresenter
import app.database2.DataSource
import app.settings.AppSettings
import app.blacklist.UserCache
import app.view.list.IndexedItemListView

class SeriesPagePresenter(
    private val callback: IndexedItemListView,
    private val userCache: UserCache,
    private val preferenceRepo: AppSettings,
    private val dbRepo: DatabaseRepository
) : BasePresenter(),
    SongListPresenter {

    /**
     * Set by the first user info emission and never reset, so loadData shows progress until then.
     */
    private var loaded = false

    private val ascending = preferenceRepo.isNotifyEnabled

    override fun showContent() {
        callback.hideEmptyView()
        callback.hideLoading()
    }

    override fun showEmpty() {
        callback.hideEmptyView()
        callback.showEmpty()
    }

    override fun loadData() {
        if (!loaded) {
            callback.showProgress()
            return
        }

        // cached category lists are only used without a filter and with an empty queue
        if (userCache.languageFilter != null || userCache.queueList?.isEmpty() != true) {
            // A null queue also lands here, since only an empty non-null queue passes the check.
            loadFromNetwork()
            return
        }

        // Any mode other than these four gets null, and a null or empty list falls through to
        // loadFromNetwork.
        val categories: List<String>? = when (userCache.mode) {
            SortOrder.POPULAR -> {
                userCache.artistList
            }

            SortOrder.NEW -> {
                userCache.genreList
            }

            SortOrder.ALPHA, SortOrder.ALPHA_RUS -> {
                userCache.tagList
            }

            else -> {
                null
            }
        }

        if (categories?.isNotEmpty() == true) {
            // May be null when the stored JSON is empty or unreadable, and is passed on as is.
            val indexMap = createIndexMap()

            callback.showIndexedItems(categories, indexMap, userCache.mode, userCache.languageFilter)

            return
        }

        loadFromNetwork()
    }

    override fun subscribeData() {
        disposables.add(
            dbRepo.observeUserInfo()
                .subscribe(::onDataLoaded, ::onDataError)
        )
    }

    override fun refreshView() {
        callback.updateFavorite(userCache.mode, ascending, userCache.languageFilter)
        callback.setLoading(ascending, userCache.languageFilter)
    }

    override fun setSortType(sortType: SortOrder): Boolean {
        callback.onSortTypeChosen()

        if (userCache.mode == sortType) return false

        userCache.mode = sortType

        return true
    }

    override fun reloadView() {
        callback.hideEmptyView()
        callback.updateNew(userCache.mode, ascending, userCache.languageFilter)
    }

    /**
     * Returns true only once each time isLoaded is set, clearing it before asking the view to
     * load.
     */
    override fun endedLoading(): Boolean {
        if (!userCache.isLoaded) return false

        userCache.isLoaded = false

        callback.setLoading(ascending, userCache.languageFilter)

        return true
    }

    /**
     * Runs on every user info emission, so each header update also reloads the list.
     */
    private fun onDataLoaded(info: DataSource) {
        callback.showHeader(info)

        loaded = true

        loadData()
    }

    private fun onDataError(error: Throwable) {
        logError(error)

        callback.showProgress()
    }

    private fun createIndexMap(): ArrayMap<String, Int>? {
        val indexMap = ArrayMap<String, Int>()

        // Non-alphabetical modes get an empty map, not null.
        if (userCache.mode != SortOrder.ALPHA_RUS && userCache.mode != SortOrder.ALPHA) {
            return indexMap
        }

        val indexMapStr: String = preferenceRepo.getIndexMap()

        try {
            // When called from loadData, the filter and queue checks already hold. An empty stored
            // string skips parsing and returns null. For example {"A":0,"B":12} yields A→0 and
            // B→12. A non-Int value makes the cast throw, which is logged and gives null.
            if (indexMapStr.isNotEmpty() && userCache.languageFilter == null && userCache.queueList?.isEmpty() == true) {
                val jsonObject = JSONObject(indexMapStr)

                for (key in jsonObject.keys()) {
                    val value = jsonObject[key] as Int
                    indexMap[key] = value
                }
                return indexMap
            }
        } catch (e: Throwable) {
            LogUtils.logThrowable(e)
        }

        return null
    }

    private fun loadFromNetwork() {
        disposables.add(
            dbRepo.observeCursorWithCounts()
                .subscribe(
                    {
                        callback.showCursorItems(it.first, it.second, userCache.mode, userCache.languageFilter)
                    },
                    ::onDataError
                )
        )
    }

    override fun release() {
        super.release()

        userCache.languageFilter = null
        userCache.queueList = ArrayList()
    }
}
