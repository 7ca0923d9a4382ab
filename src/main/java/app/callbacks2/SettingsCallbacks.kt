/*
 * Declares a listener contract for paging, sorting, loading state, reloading, clearing results and
 * reporting settings changes.
 */
package app.callbacks2

interface SettingsCallbacks {

    fun setPageSize(pageSize: Int)

    fun setLoading(isLoading: Boolean)

    fun onReload()

    fun setSortOrder(sortOrder: Int)

    fun clearResults()

    fun onSettingsChanged()
}
