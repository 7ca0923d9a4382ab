package ui

import model.item.SectionItem

/**
 * The club screen (choose.club.ClubFragment) as its presenter, app.search.ItemListPresenter,
 * reaches it.
 */
interface ItemListView {
    /** True once any row (even the progress or error row) is in the list. */
    fun isLoaded(): Boolean
    fun showEmptyState()
    fun showItems(list: List<SectionItem>)
}
