/*
 * Loads one item's details by index and shows them. setIndex starts fetchById. A 200 response is
 * parsed with the current section and passed to showItems. Other codes and failures are logged,
 * and they show the empty state only if nothing has been loaded yet.
 */
package app.search

import api.ApiService
import app.json2.ApiResponseParser
import app.location.IndexView
import app.settings.AppSettings
import okhttp3.Response as ServerResponse
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import presenter.BasePresenter
import ui.ItemListView

class ItemListPresenter(private val view: ItemListView,
                        private val jsonConverter: ApiResponseParser,
                        private val preferenceRepo: AppSettings,
                        private val serverRepo: ApiService) : BasePresenter(), IndexView {

    private fun onResponse(response: ServerResponse) {
        // Only 200 is parsed. Any other code closes the response and goes down the error path with
        // a null throwable.
        if (response.code == 200) {
            applyResponse(response)
        } else {
            response.close()
            handleError(null)
        }
    }

    private fun onError(e: Throwable?) {
        handleError(e)
    }

    fun handleError(err: Throwable?) {
        LogUtils.logThrowable(err)
        // This check keeps earlier results on screen: a failed refresh after a successful load
        // changes nothing visible.
        if (!view.isLoaded()) {
            view.showEmptyState()
        }
    }

    fun applyResponse(response: ServerResponse) {
        // A null parse result ends the call silently, without the empty state.
        val details = jsonConverter.parseClubDetails(response, preferenceRepo.getCurrentSection()) ?: return
        view.showItems(details)
    }

    override fun setIndex(index: Int) {
        disposables.add(serverRepo.fetchById(index).subscribe({ response ->
            onResponse(response!!)
        }, { throwable ->
            onError(throwable)
        }))
    }

}
