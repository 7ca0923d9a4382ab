/*
 * View contract for a detail screen that shows and returns one SortOrder and reports whether it is
 * loaded.
 */
package app.presenter.view2

import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

interface DetailView : BaseView {

    fun showObject(item: SortOrder)

    fun onBack()

    fun isLoaded(): Boolean

    fun getObject(): SortOrder
}
