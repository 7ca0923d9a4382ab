package ui.club

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import base.BaseAdapter
import clubholder.ClubAddressViewHolder
import clubholder.ClubEmptyReviewViewHolder
import app.club.ui.ClubInfoViewHolder
import clubholder.ClubKaraokeViewHolder
import clubholder.ClubOtherViewHolder
import clubholder.ClubReviewHeaderViewHolder
import clubholder.ClubReviewViewHolder
import clubholder.ClubSocialViewHolder
import clubholder.ClubWorkViewHolder
import holders2.ErrorViewHolder
import commonholder.ProgressCallback
import holders2.ProgressViewHolder
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflate
import model.ClubScreenItem

class ClubScreenAdapter(
    private val callback: Callback
) : BaseAdapter<ClubScreenItem, RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    /**
     * The view type is the enum ordinal, which onCreateViewHolder maps back with
     * values()[viewType]. Both must use the same Type enum. Unlike onBindViewHolder, this throws
     * on an out-of-range position.
     */
    override fun getItemViewType(position: Int): Int = items[position].type.ordinal

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items.getOrNull(position) ?: return
        // Each bind uses a safe cast, so a holder whose class does not match the item's kind is
        // silently left unbound.
        when (item) {
            is ClubScreenItem.Progress -> (holder as? ProgressViewHolder)?.bind(callback, true)
            is ClubScreenItem.Error -> (holder as? ErrorViewHolder)?.bind(callback, true)
            is ClubScreenItem.Info -> (holder as? ClubInfoViewHolder)?.bind(item.info)
            is ClubScreenItem.Address -> (holder as? ClubAddressViewHolder)?.bind(item, callback)
            is ClubScreenItem.Work -> (holder as? ClubWorkViewHolder)?.bind(item)
            is ClubScreenItem.Karaoke -> (holder as? ClubKaraokeViewHolder)?.bind(item)
            is ClubScreenItem.Social -> (holder as? ClubSocialViewHolder)?.bind(item, callback)
            is ClubScreenItem.Other -> (holder as? ClubOtherViewHolder)?.bind(item)
            is ClubScreenItem.ReviewHeader -> (holder as? ClubReviewHeaderViewHolder)?.bind(item)
            is ClubScreenItem.Review -> (holder as? ClubReviewViewHolder)?.bind(item.review)
            else -> Unit
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // This when is exhaustive over Type, so adding a constant without a branch here fails to
        // compile. The EMPTY_REVIEW holder is created but never bound above.
        return when (ClubScreenItem.Type.values()[viewType]) {
            ClubScreenItem.Type.PROGRESS -> ProgressViewHolder(parent.inflate(R.layout.item_screen_progress))
            ClubScreenItem.Type.ERROR -> ErrorViewHolder(parent.inflate(R.layout.item_screen_error))
            ClubScreenItem.Type.INFO -> ClubInfoViewHolder(parent.inflate(R.layout.item_screen_club_info))
            ClubScreenItem.Type.ADDRESS -> ClubAddressViewHolder(parent.inflate(R.layout.item_screen_club_address))
            ClubScreenItem.Type.WORK -> ClubWorkViewHolder(parent.inflate(R.layout.item_screen_club_work))
            ClubScreenItem.Type.KARAOKE -> ClubKaraokeViewHolder(parent.inflate(R.layout.item_screen_club_karaoke))
            ClubScreenItem.Type.SOCIAL -> ClubSocialViewHolder(parent.inflate(R.layout.item_screen_club_social))
            ClubScreenItem.Type.OTHER -> ClubOtherViewHolder(parent.inflate(R.layout.item_screen_club_other))
            ClubScreenItem.Type.REVIEW_HEADER -> ClubReviewHeaderViewHolder(parent.inflate(R.layout.item_screen_club_review_header))
            ClubScreenItem.Type.REVIEW -> ClubReviewViewHolder(parent.inflate(R.layout.item_screen_club_review))
            ClubScreenItem.Type.EMPTY_REVIEW -> ClubEmptyReviewViewHolder(parent.inflate(R.layout.item_screen_club_empty_review))
        }
    }

    /**
     * One object serves every holder that needs a callback, so the host implements all of these
     * interfaces together.
     */
    interface Callback : ClubAddressViewHolder.Callback, ClubSocialViewHolder.Callback,
        ErrorViewHolder.Callback, ProgressCallback
}
