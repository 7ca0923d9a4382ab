package contract

import androidx.annotation.StringRes
import model.item.StarItem

/**
 * The club review screen (ClubReviewFragment) as its presenter reaches it.
 */
interface ClubReviewView {
    fun setLoading(loading: Boolean)
    fun getRating(): StarItem
    /** The review text with its spaces normalised; null or empty when nothing was written. */
    fun getReviewText(): String?
    fun showSuccessDialog()
    fun showMessage(@StringRes res: Int)
}
