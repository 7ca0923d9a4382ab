/*
 * View contract that shows a list of Language items and a busy state.
 */
package app.presenter.view2

import app.song.Language

interface ListView : BaseView {
    fun showList(items: List<Language>)
    fun setBusy(busy: Boolean)
}
