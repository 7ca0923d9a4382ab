/*
 * Row holder that only keeps its view; it has no fields and no bind step.
 */
package app.club.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view)
