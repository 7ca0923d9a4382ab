/*
 * A holder with no binding or unbinding logic that only wraps its view.
 */
package app.ui.song

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
