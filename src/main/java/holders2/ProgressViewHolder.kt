/*
 * Binds a progress item whose container is sized the same way as the error item. In fixed mode it
 * takes the minimum height from the HeightProvider directly. Otherwise, after layout, it adds just
 * enough height for the item's bottom to reach that minimum. A null height leaves the container
 * unchanged in both modes.
 */
package holders2

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.doOnGlobalLayout

class ProgressViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val container: ViewGroup = view.findViewById(R.id.screen_progress_container)

    fun bind(callback: HeightProvider, fixedHeight: Boolean) {
        if (fixedHeight) {
            container.minimumHeight = callback.getMinimumHeight() ?: return
        } else {
            container.doOnGlobalLayout { container ->
                val minimumHeight = callback.getMinimumHeight() ?: return@doOnGlobalLayout
                // A positive gap is added to the item's current height, while zero or less means
                // the item already reaches the minimum.
                val paddingAboveButton = minimumHeight - itemView.bottom

                if (paddingAboveButton > 0) {
                    container.minimumHeight = itemView.height + paddingAboveButton
                }
            }
        }
    }

}
