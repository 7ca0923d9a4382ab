package scroll.listener

import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.application.utils.DimensionUtils

class ScrollVisibilityListener(private val callback: VisibilityCallback) : RecyclerView.OnScrollListener() {

    private var scrollOffset = 0

    private var visible = true
    private var thresholdPassed = false

    private var topThreshold = 0
    private var bottomThreshold = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        scrollOffset += dy

        when (topThreshold) {
            // The first scroll event only stores the display width as the top threshold.
            // Comparisons start with the next event.
            0 -> topThreshold = DimensionUtils.getScreenSize(recyclerView.context, false).x

            else -> when {
                // The primary view hides at or past the display width and shows again below it.
                scrollOffset >= topThreshold && visible -> {
                    visible = false
                    callback.onPrimaryVisibilityChanged(false)
                }

                scrollOffset < topThreshold && !visible -> {
                    visible = true
                    callback.onPrimaryVisibilityChanged(true)
                }
            }
        }

        when (bottomThreshold) {
            // A null threshold returns early, so it is asked for again on every later scroll.
            0 -> bottomThreshold = callback.scrollThreshold ?: return

            else -> when {
                scrollOffset >= bottomThreshold && !thresholdPassed -> {
                    thresholdPassed = true
                    callback.onSecondaryVisibilityChanged(true)
                }

                scrollOffset < bottomThreshold && thresholdPassed -> {
                    thresholdPassed = false
                    callback.onSecondaryVisibilityChanged(false)
                }
            }
        }
    }

    fun reset() {
        // Callbacks are restored only if the bottom threshold was passed. The thresholds are
        // zeroed so both are read again on the next scroll.
        if (thresholdPassed) {
            visible = true
            thresholdPassed = false
            callback.onPrimaryVisibilityChanged(true)
            callback.onSecondaryVisibilityChanged(false)
        }

        scrollOffset = 0
        topThreshold = 0
        bottomThreshold = 0
    }

    interface VisibilityCallback {
        val scrollThreshold: Int?

        fun onPrimaryVisibilityChanged(visible: Boolean)

        fun onSecondaryVisibilityChanged(visible: Boolean)
    }

}
