/*
 * Binds a list item that shows an error and a retry button, and sizes its container from a
 * HeightProvider. In fixed mode the container's minimum height is set directly. Otherwise the
 * holder waits for a layout pass and stretches the item so that its bottom reaches the provided
 * height. unbind clears the retry listener that bind sets.
 */
package holders2

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.song.Unbindable
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.doOnGlobalLayout

class ErrorViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {

    private val container: ViewGroup = view.findViewById(R.id.error_container)
    private val errorText: TextView = view.findViewById(R.id.error_text)
    private val retryButton: View = view.findViewById(R.id.error_button)

    fun bind(callback: ErrorViewHolder.ErrorCallback, fixedHeight: Boolean) {
        if (fixedHeight) {
            // A null height leaves the minimum height as it is; the retry listener is still set.
            callback.getMinimumHeight()?.let { container.minimumHeight = it }
        } else {
            container.doOnGlobalLayout { container ->
                val minimumHeight = callback.getMinimumHeight() ?: return@doOnGlobalLayout
                // Example: a minimum of 1200 with the item's bottom at 900 gives a gap of 300, so
                // an item 400 tall gets a minimum of 700. A gap of zero or less leaves the height
                // alone.
                val paddingAboveButton = minimumHeight - itemView.bottom

                if (paddingAboveButton > 0) {
                    container.minimumHeight = itemView.height + paddingAboveButton
                }
            }
        }

        retryButton.setOnClickListener { callback.onRetry() }
    }

    override fun unbind() {
        retryButton.setOnClickListener(null)
    }

    /**
     * Combines the retry action with the height source that bind reads.
     */
    interface ErrorCallback : HeightProvider {
        fun onRetry()
    }

}
