/*
 * Fills one club card from a ShopDetailItem: the name, an address line shown only when present,
 * either a review count or a no-review label, five stars through StarRatingView, and an info text
 * that starts collapsed. The info text can be expanded by tapping it or the more link, but only
 * after a layout pass shows it is cut off. bind resets the state a reused holder may carry, and
 * unbind removes the click listeners.
 */
package app.club.view

import android.view.View
import android.widget.TextView
import app.ui.song.Unbindable
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.doOnGlobalLayout
import evolution.studio.evoclubuserseries.application.utils.isEllipsized
import evolution.studio.evoclubuserseries.application.utils.setMarginsPartial
import model.item.ShopDetailItem

class ClubViewHolder(private val rootView: View) : Unbindable {

    val clubNameText: TextView =
        rootView.findViewById(R.id.club_name_text)
    private val clubTypeText: TextView =
        rootView.findViewById(R.id.club_type_text)

    private val reviewContainer: View =
        rootView.findViewById(R.id.club_review_container)
    private val reviewCountText: TextView =
        rootView.findViewById(R.id.club_review_count_text)
    private val noReviewText: View =
        rootView.findViewById(R.id.club_review_no_text)

    private val infoText: TextView =
        rootView.findViewById(R.id.club_info_text)
    private val moreText: TextView =
        rootView.findViewById(R.id.club_more_text)
    /**
     * The layout's own line limit, read once so that bindInfo can restore it after expandInfo has
     * raised it on a reused holder.
     */
    private val collapsedMaxLines: Int = infoText.maxLines

    private val starRating =
        StarRatingView(rootView, StarRatingView.StarSize.SMALL)


    /**
     * Drops both handlers so a recycled holder keeps none from its previous item.
     */
    override fun unbind() {
        infoText.setOnClickListener(null)
        moreText.setOnClickListener(null)
    }

    fun bind(item: ShopDetailItem) {
        clubNameText.text = item.name
        clubTypeText.apply {
            visibility = if (item.address != null) View.VISIBLE else View.GONE
            text = item.address
        }
        // The offset is space_12dp when the address line is hidden and space_10dp otherwise, and
        // it goes to whichever review view is shown.
        val noReviewBottomOffsetRes =
            if (item.address == null) R.dimen.space_12dp else R.dimen.space_10dp
        val noReviewBottomOffset =
            rootView.context.resources.getDimensionPixelSize(noReviewBottomOffsetRes)
        // A count of zero shows the no-review label in place of the count-and-stars container.
        if (item.count == 0) {
            reviewContainer.visibility = View.GONE
            noReviewText.visibility = View.VISIBLE
            noReviewText.setMarginsPartial(
                null,
                noReviewBottomOffset
            )
        } else {
            reviewContainer.visibility = View.VISIBLE
            noReviewText.visibility = View.GONE
            reviewContainer.setMarginsPartial(
                null,
                noReviewBottomOffset
            )
        }
        starRating.bind(item.starItem)
        bindReviewCount(item)
        bindInfo(item)
    }

    private fun bindReviewCount(item: ShopDetailItem) {
        val resources = rootView.context.resources
        // The count both selects the plural form and fills the format argument, so a count of 1
        // takes the singular form.
        val formatted = resources.getQuantityString(
            R.plurals.review_count,
            item.count,
            item.count
        )
        reviewCountText.text = formatted
    }

    /**
     * Sets the expanded line limit from resources, then hides the link and removes both handlers,
     * so each bind expands at most once.
     */
    private fun expandInfo() {
        val maxLines = rootView.context.resources
            .getInteger(R.integer.club_info_expanded_lines)
        infoText.maxLines = maxLines
        moreText.visibility = View.GONE
        infoText.setOnClickListener(null)
        moreText.setOnClickListener(null)
    }

    private fun bindInfo(item: ShopDetailItem) {
        infoText.maxLines = collapsedMaxLines
        infoText.text = item.info
        // isEllipsized only holds after layout, so each check waits for a global layout pass,
        // on later binds too, once the new text has been laid out.
        infoText.doOnGlobalLayout { updateMoreVisibility() }
    }

    /**
     * When the collapsed text is cut off, the link is shown and tapping either view expands the
     * text; otherwise the link is hidden.
     */
    private fun updateMoreVisibility() {
        val ellipsized = infoText.isEllipsized
        moreText.visibility = if (ellipsized) View.VISIBLE else View.GONE
        if (ellipsized) {
            infoText.setOnClickListener { expandInfo() }
            moreText.setOnClickListener { expandInfo() }
        }
    }

}
