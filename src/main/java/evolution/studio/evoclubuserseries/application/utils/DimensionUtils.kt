/*
 * Pixel and screen-size helpers. getAvailableHeight combines getScreenSize, without the navigation
 * bar, with getStatusBarHeight.
 */
package evolution.studio.evoclubuserseries.application.utils

import android.content.Context
import android.graphics.Point
import android.util.TypedValue
import android.view.WindowManager

object DimensionUtils {

    /**
     * toInt truncates toward zero. 8 dp at density 2.625 gives 21.0, so 21 px. 1.5 dp gives
     * 3.9375, which becomes 3 px.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

    /**
     * The display size in pixels; with [includeNavBar] the real size, navigation bar included.
     */
    @JvmStatic
    fun getScreenSize(context: Context, includeNavBar: Boolean): Point {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        // getSize leaves out system decorations such as the navigation bar, while getRealSize
        // counts the whole display.
        return Point().also { if (includeNavBar) display.getRealSize(it) else display.getSize(it) }
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        // Looks up the platform's status_bar_height dimen by name. An id of 0 means it was not
        // found, and the height is then 0.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** The display height below the status bar. */
    @JvmStatic
    fun getAvailableHeight(context: Context): Int = getScreenSize(context, false).y - getStatusBarHeight(context)
}
