/*
 * Screen contract for content, empty, loading, refreshing, error and detail states; saveBitmap
 * accepts a nullable bitmap and returns a non-null string.
 */
package app.view

import android.graphics.Bitmap

interface ContentView {
    fun setRefreshing(refreshing: Boolean)

    fun showContent()

    fun showEmpty()

    fun clearContent()

    fun showDetails(title: String, subtitle: String)

    fun setLoading(loading: Boolean)

    fun showError(error: String)

    fun hideLoading()

    fun onRetry()

    fun onBackPressed()

    fun saveBitmap(bitmap: Bitmap?): String
}
