package helper

import android.view.View
import android.widget.Button

/**
 * Updates the onboarding finish button when a page is selected: it shows only on the last page.
 * INVISIBLE keeps its space, so the bottom bar does not jump between pages.
 */
class PageChangeHelper {

    fun updateButton(button: Button?, isLast: Boolean) {
        button?.visibility = if (isLast) View.VISIBLE else View.INVISIBLE
    }
}
