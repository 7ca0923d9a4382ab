/*
 * Builds the song search presenter: a SearchDataPresenter set to the SONG kind, reporting to the
 * given fragment, reading through the given SongListSource and returned only as an ActionCallback.
 */
package factories

import app.presenter2.SearchDataPresenter
import app.repository.SongListSource
import app.search.results.SongSearchResultFragment
import callbacks.ActionCallback

class SongSearchFactory {

    fun createPresenter(
        fragment: SongSearchResultFragment,
        getSearchDataUseCase: SongListSource
    ): ActionCallback {

        return SearchDataPresenter(
            callback = fragment,
            key = SearchDataPresenter.SearchKind.SONG,
            getSearchDataUseCase = getSearchDataUseCase
        )
    }
}
