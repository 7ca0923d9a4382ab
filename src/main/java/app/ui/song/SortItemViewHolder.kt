/*
 * Extends the shared song row for sortable lists. It shows a drag handle only under CUSTOM sort
 * order, and it implements the swipe callback's selection hooks to restyle the row. The hooks swap
 * the row background, handle tint and divider between the resolved selectable background and a
 * fixed highlight color.
 */
package app.ui.song

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import app.ui.swipe.SwipeCallback
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.getColorCompat
import evolution.studio.evoclubuserseries.data.model.`object`.SortOrder

class SortItemViewHolder(view: View) : SongItemViewHolder(view), SwipeCallback.SelectionListener {

    /**
     * This resolves the theme's selectableItemBackground attribute to a resource id once, at
     * construction. With resolveRefs true, resourceId points to the final drawable.
     */
    private val selectedBackgroundRes = TypedValue().apply {
        val context = view.context
        context.theme.resolveAttribute(R.attr.selectableItemBackground, this, true)
    }.resourceId

    private val selectedBackgroundColor: Int = view.context.getColorCompat(R.color.background_favorite_select)
    private val sortImage: ImageView = itemView.findViewById(R.id.sort_image)

    override fun setSortType(sortType: SortOrder) {
        super.setSortType(sortType)
        // The handle is always tinted with secondaryColor here, whatever the sort type.
        sortImage.visibility = if (sortType == SortOrder.CUSTOM) View.VISIBLE else View.GONE
        sortImage.setColorFilter(secondaryColor)
    }

    override fun onSelected() {

        // onSelected applies the theme's selectable background, the secondary tint and a visible
        // divider. onDeselected applies the fixed color, default tint and an invisible divider.
        // The divider call is skipped when the parent provides none.
        parentView.setBackgroundResource(selectedBackgroundRes)
        sortImage.setColorFilter(secondaryColor)
        divider?.visibility = View.VISIBLE
    }

    override fun onDeselected() {

        parentView.setBackgroundColor(selectedBackgroundColor)
        sortImage.setColorFilter(defaultColor)
        divider?.visibility = View.INVISIBLE
    }

}
