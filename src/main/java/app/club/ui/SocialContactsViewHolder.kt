/*
 * Binds a contacts block from a SocialSection: up to three phone lines, an optional website line
 * and a row of three social icons, each hidden when its value is missing. Every tap is routed to
 * SocialActionListener with either the phone string or the whole section. Unbind clears all seven
 * click listeners before reuse.
 */
package app.club.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.R
import app.ui.song.Unbindable
import model.item.SectionItem

class SocialContactsViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {

    private val phone0TextView: TextView = view.findViewById(R.id.social_phone_0_text)

    private val phone1TextView: TextView = view.findViewById(R.id.social_phone_1_text)

    private val phone2TextView: TextView = view.findViewById(R.id.social_phone_2_text)

    private val siteContainer: ViewGroup = view.findViewById(R.id.social_site_container)

    private val siteTextView: TextView = view.findViewById(R.id.social_site_text)

    private val socialApplicationsContainer: ViewGroup = view.findViewById(R.id.social_app_container)

    private val imageInstagramImageView: View = view.findViewById(R.id.social_instagram_image)

    private val imageFbImageView: View = view.findViewById(R.id.social_fb_image)

    private val imageVkImageView: View = view.findViewById(R.id.social_vk_image)

    fun bind(item: SectionItem.SocialSection, callback: SocialActionListener) {
        // Only the first three phones are shown: a list of two hides the third view, and any
        // phones past index 2 are ignored.
        bindPhone(phone0TextView, item.phoneList.getOrNull(0), callback)
        bindPhone(phone1TextView, item.phoneList.getOrNull(1), callback)
        bindPhone(phone2TextView, item.phoneList.getOrNull(2), callback)

        if (item.website == null) {
            siteContainer.visibility = View.GONE
        } else {
            siteContainer.visibility = View.VISIBLE
            siteTextView.text = item.website
            siteTextView.setOnClickListener { callback.onSiteClick(item) }
        }


        // The icon row is hidden only when facebook, link and email are all null. Otherwise each
        // icon follows its own value: Instagram follows email, Facebook follows link and VK
        // follows facebook.
        if (item.facebook == null && item.link == null && item.email == null) {
            socialApplicationsContainer.visibility = View.GONE
        } else {
            socialApplicationsContainer.visibility = View.VISIBLE
            imageInstagramImageView.visibility = if (item.email == null) View.GONE else View.VISIBLE
            imageFbImageView.visibility = if (item.link == null) View.GONE else View.VISIBLE
            imageVkImageView.visibility = if (item.facebook == null) View.GONE else View.VISIBLE
        }

        // These listeners are set whether or not the icons are visible, so a hidden icon still
        // carries the current item's handler.
        imageInstagramImageView.setOnClickListener { callback.onInstagramClick(item) }
        imageFbImageView.setOnClickListener { callback.onFacebookClick(item) }
        imageVkImageView.setOnClickListener { callback.onVkClick(item) }
    }

    /**
     * Captures the non-null phone in the click lambda, so the callback gets the exact string
     * shown; a null phone only hides the view and sets no listener.
     */
    private fun bindPhone(view: TextView, phone: String?, callback: SocialActionListener) {
        if (phone == null) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.text = phone
            view.setOnClickListener { callback.onPhoneClick(phone) }
        }
    }

    override fun unbind() {
        phone0TextView.setOnClickListener(null)
        phone1TextView.setOnClickListener(null)
        phone2TextView.setOnClickListener(null)
        siteTextView.setOnClickListener(null)
        imageInstagramImageView.setOnClickListener(null)
        imageFbImageView.setOnClickListener(null)
        imageVkImageView.setOnClickListener(null)
    }

    interface SocialActionListener {
        fun onSiteClick(item: SectionItem.SocialSection)
        fun onFacebookClick(item: SectionItem.SocialSection)
        fun onInstagramClick(item: SectionItem.SocialSection)
        fun onVkClick(item: SectionItem.SocialSection)
        fun onPhoneClick(phone: String)
    }

}
