/*
 * The same hasDivider check gates both getItemOffsets and onDraw. The space that one reserves
 * under a row is therefore always the space the other paints into.
 */
package decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.R

/**
 * Draws a divider line in the given colour under every row after the header (position 0), except
 * the last row.
 */
class SpacingItemDecoration(context: Context, dividerColor: Int) : RecyclerView.ItemDecoration() {

    private val height = context.resources.getDimensionPixelSize(R.dimen.divider_height)
    private val paint = Paint().apply { color = dividerColor }

    /**
     * Example: with 5 items, positions 1, 2 and 3 get a divider, and 0 and 4 do not. With no
     * adapter the count is 0, so no row qualifies.
     */
    private fun hasDivider(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        return position > 0 && position < count - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the bottom offset is set, so the gap lies under the row, where onDraw starts its
        // rect.
        if (hasDivider(view, parent)) outRect.bottom = height
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Only attached children are walked. A child being removed reports position -1
        // (NO_POSITION), which fails the position > 0 check.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) continue
            // The rect starts at the child's bottom edge, is height pixels tall, and spans the
            // parent's width inside its left and right padding.
            val top = child.bottom.toFloat()
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + height, paint)
        }
    }
}
