package scroll.listener

import androidx.recyclerview.widget.RecyclerView

class ThresholdScrollListener(private val callback: ThresholdCallback) : RecyclerView.OnScrollListener() {

    private var totalDy = 0
    private var threshold = 0

    private var thresholdReached = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        totalDy += dy

        when {
            // The first scroll event only reads the threshold. While the callback returns null,
            // events are dropped and totalDy keeps growing.
            threshold == 0 -> threshold = callback.scrollThreshold ?: return

            // Each crossing fires once. A totalDy equal to the threshold counts as below.
            threshold >= totalDy && thresholdReached -> {
                thresholdReached = false
                callback.onVisibilityChanged(false)
            }

            threshold < totalDy && !thresholdReached -> {
                thresholdReached = true
                callback.onVisibilityChanged(true)
            }
        }
    }

    interface ThresholdCallback {
        val scrollThreshold: Int?

        fun onVisibilityChanged(visible: Boolean)
    }

}
