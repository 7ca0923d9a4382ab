package scroll.listener

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.DimensionUtils
import evolution.studio.evoclubuserseries.application.utils.getColorCompat

class FadeScrollListener(context: Context,
                         private val callback: FadeCallback) : RecyclerView.OnScrollListener() {

    private var scrollOffset = 0

    private var fading = false
    private var fullyShown = false

    private val startOffset: Int
    private val endOffset: Int

    init {
        context.getColorCompat(R.color.colorDefault)

        val width = DimensionUtils.getScreenSize(context, false).x
        endOffset = width
        // Fading spans one status-bar height just before the display width. For example, width
        // 1080 and status bar 63 give 1017..1080.
        startOffset = endOffset - DimensionUtils.getStatusBarHeight(context)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        scrollOffset += dy

        when {
            // Callbacks fire only on state changes, so scrolling back below the start hides the
            // view once.
            scrollOffset <= startOffset && (fading || fullyShown) -> {
                fading = false
                fullyShown = false
                callback.onVisibilityChanged(false)
            }

            // For example, offset 1049 in 1017..1080 gives progress 32/63 and alpha 129. Offset
            // 1018 gives alpha 4, and 1080 gives 255.
            startOffset + 1 <= scrollOffset && scrollOffset <= endOffset -> {
                fading = true
                fullyShown = false
                // Alpha grows linearly from 0 to 255 between the start and end offsets
                val progress = minOf(1f, 1f - (endOffset - scrollOffset).toFloat() / (endOffset - startOffset))
                val alpha = (255 * progress).toInt()
                callback.setAlpha(alpha)
            }

            // Past the end, full visibility is reported once and no more alpha values are sent.
            endOffset < scrollOffset && !fullyShown -> {
                fading = false
                fullyShown = true
                callback.onVisibilityChanged(true)
            }
        }
    }

    interface FadeCallback {
        fun setAlpha(alpha: Int)

        fun onVisibilityChanged(visible: Boolean)
    }

}
