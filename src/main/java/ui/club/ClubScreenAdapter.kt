/*
 * Renders a club screen as a list of typed sections, using each SectionItem's SectionType ordinal
 * as the RecyclerView view type. getItemViewType reports the ordinal, onCreateViewHolder turns it
 * back into a SectionType and inflates the matching layout, and onBindViewHolder picks the binding
 * from the item's subclass. The progress, error, address and social holders share the single
 * Callback passed in, so one host object must implement every listener interface it combines.
 */
package ui.club

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter3.ListAdapter
import app.club.ui.ClubLocationViewHolder
import app.club.ui.PlaceholderViewHolder
import app.club.ui.ClubInfoViewHolder
import app.club.ui.KaraokeCostViewHolder
import app.club.ui.OtherServicesViewHolder
import app.club.ui.ReviewCountViewHolder
import app.club.ui.ReviewViewHolder
import app.club.ui.SocialContactsViewHolder
import app.club.ui.ClubItemViewHolder
import holders2.ErrorViewHolder
import holders2.HeightProvider
import holders2.ProgressViewHolder
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout
import model.item.SectionItem

class ClubScreenAdapter(
    private val callback: Callback
) : ListAdapter<SectionItem, RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    /**
     * Both sides use the ordinal, so the view type maps straight back through
     * SectionType.values(). For example, a section whose type is the constant at index 3 reports
     * 3, and values()[3] recovers it. Unlike onBindViewHolder, this indexes items directly and
     * throws for an out-of-range position.
     */
    override fun getItemViewType(position: Int): Int = items[position].type.ordinal

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items.getOrNull(position) ?: return
        // The branch follows the item's runtime subclass. Every cast is a safe cast, so a holder
        // of an unexpected class is left unbound instead of crashing, and any subclass not listed
        // falls to else and is not bound.
        when (item) {
            is SectionItem.ProgressSection -> (holder as? ProgressViewHolder)?.bind(callback, true)
            is SectionItem.ErrorSection -> (holder as? ErrorViewHolder)?.bind(callback, true)
            is SectionItem.InfoSection -> (holder as? ClubInfoViewHolder)?.bind(item.data)
            is SectionItem.AddressSection -> (holder as? ClubLocationViewHolder)?.bind(item, callback)
            is SectionItem.WorkSection -> (holder as? ClubItemViewHolder)?.bind(item)
            is SectionItem.KaraokeSection -> (holder as? KaraokeCostViewHolder)?.bind(item)
            is SectionItem.SocialSection -> (holder as? SocialContactsViewHolder)?.bind(item, callback)
            is SectionItem.OtherSection -> (holder as? OtherServicesViewHolder)?.bind(item)
            is SectionItem.ReviewHeaderSection -> (holder as? ReviewCountViewHolder)?.bind(item)
            is SectionItem.ReviewSection -> (holder as? ReviewViewHolder)?.bind(item.data)
            else -> Unit
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The when is an expression with no else, so it compiles only while every SectionType
        // constant has a branch. Adding a constant therefore needs a layout and a holder here.
        return when (SectionItem.SectionType.values()[viewType]) {
            SectionItem.SectionType.PROGRESS -> ProgressViewHolder(parent.inflateLayout(R.layout.item_screen_progress))
            SectionItem.SectionType.ERROR -> ErrorViewHolder(parent.inflateLayout(R.layout.item_screen_error))
            SectionItem.SectionType.INFO -> ClubInfoViewHolder(parent.inflateLayout(R.layout.item_screen_club_info))
            SectionItem.SectionType.ADDRESS -> ClubLocationViewHolder(parent.inflateLayout(R.layout.item_screen_club_address))
            SectionItem.SectionType.WORK -> ClubItemViewHolder(parent.inflateLayout(R.layout.item_screen_club_work))
            SectionItem.SectionType.KARAOKE -> KaraokeCostViewHolder(parent.inflateLayout(R.layout.item_screen_club_karaoke))
            SectionItem.SectionType.SOCIAL -> SocialContactsViewHolder(parent.inflateLayout(R.layout.item_screen_club_social))
            SectionItem.SectionType.OTHER -> OtherServicesViewHolder(parent.inflateLayout(R.layout.item_screen_club_other))
            SectionItem.SectionType.REVIEW_HEADER -> ReviewCountViewHolder(parent.inflateLayout(R.layout.item_screen_club_review_header))
            SectionItem.SectionType.REVIEW -> ReviewViewHolder(parent.inflateLayout(R.layout.item_screen_club_review))
            // Empty-review placeholders are inflated but never bound, because onBindViewHolder has
            // no branch that casts to PlaceholderViewHolder.
            SectionItem.SectionType.EMPTY_REVIEW -> PlaceholderViewHolder(parent.inflateLayout(R.layout.item_screen_club_empty_review))
        }
    }

    /**
     * Merges the location, social-action, error and height-provider interfaces, so the host passes
     * one object that serves all section holders.
     */
    interface Callback : ClubLocationViewHolder.OnLocationClickListener, SocialContactsViewHolder.SocialActionListener,
        ErrorViewHolder.ErrorCallback, HeightProvider
}
