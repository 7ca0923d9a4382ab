/*
 * Builds the artist search presenter: a SearchDataPresenter set to the ARTIST kind, reporting to
 * the given fragment, reading through the given SongListSource and returned only as an
 * ActionCallback.
 */
package factories

import app.presenter2.SearchDataPresenter
import app.repository.SongListSource
import app.search.results.ArtistSearchResultFragment
import callbacks.ActionCallback

class ArtistSearchFactory {

    fun createPresenter(
        fragment: ArtistSearchResultFragment,
        getSearchDataUseCase: SongListSource
    ): ActionCallback {

        return SearchDataPresenter(
            callback = fragment,
            key = SearchDataPresenter.SearchKind.ARTIST,
            getSearchDataUseCase = getSearchDataUseCase
        )
    }
}
