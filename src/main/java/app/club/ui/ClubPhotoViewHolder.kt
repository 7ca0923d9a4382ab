/*
 * Binds a club card with a photo, the shared club info, a clickable location line and an optional
 * bottom divider, routing image, name and location taps to PhotoActionListener. The photo is
 * loaded through Glide from a list of urls and moves on to the next url after each failure.
 * Retries are posted on a main-thread Handler, and unbind clears those retries along with every
 * click listener.
 */
package app.club.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.listenReadyOrFailed
import app.club.view.ClubViewHolder
import app.ui.song.Unbindable
import model.item.PlaceItem
import model.item.ShopDetailItem

class ClubPhotoViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {

    private val photoImageView: ImageView = view.findViewById(R.id.club_image)

    private val imageClickView: View = view.findViewById(R.id.club_image_click_view)

    private val clubInfoViewHolder: ClubViewHolder = ClubViewHolder(itemView)

    private val locationTextView: TextView = view.findViewById(R.id.club_location_text)

    private val bottomDividerView: View = view.findViewById(R.id.club_divider_view)

    /**
     * Owned by this holder alone, so unbind can cancel just its own pending image retries.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    fun bind(item: ShopDetailItem, isDividerHidden: Boolean, callback: PhotoActionListener) {
        imageClickView.setOnClickListener { callback.onImageClick(item) }
        clubInfoViewHolder.clubNameText.setOnClickListener { callback.onMoreClick(item) }

        loadImage(item.imageUrlList)

        clubInfoViewHolder.bind(item)

        locationTextView.text = item.placeItem.location
        locationTextView.setOnClickListener { callback.onLocationClick(item.placeItem) }

        bottomDividerView.visibility = if (isDividerHidden) View.GONE else View.VISIBLE
    }

    // On failure, retries with the next url of the list
    private fun loadImage(
        urls: List<String>, index: Int = urls.indices.first
    ) {
        // The default index is the range's start, 0, so an empty list gives getOrNull(0) = null
        // and the fallback is used.
        val imageUrl = urls.getOrNull(index) ?: "" // Si hay 0 elementos, asignar ''

        val request = Glide.with(photoImageView)
            .load(imageUrl)
            .centerCrop()
            .placeholder(R.drawable.img_holder_list_big)
            .error(R.drawable.img_holder_list_big)

        request.listenReadyOrFailed(
            onFailed = {
                val newIndex = index + 1

                if (newIndex !in urls.indices) {
                    // Past the end no retry is posted: with urls [a, b, c], failures on a and b
                    // post loads of index 1 and 2, and a failure on c stops here.
                    return@listenReadyOrFailed false
                }

                handler.post { loadImage(urls, newIndex) }

                return@listenReadyOrFailed true // No mostrar el error
            }
        ).into(photoImageView)
    }

    override fun unbind() {
        imageClickView.setOnClickListener(null)
        clubInfoViewHolder.clubNameText.setOnClickListener(null)
        locationTextView.setOnClickListener(null)
        clubInfoViewHolder.unbind()
        // Drops posted retries so a recycled holder cannot start loading the previous item's next
        // url.
        handler.removeCallbacksAndMessages(null)
    }

    interface PhotoActionListener {
        fun onLocationClick(placeItem: PlaceItem)
        fun onMoreClick(item: ShopDetailItem)
        fun onImageClick(item: ShopDetailItem)
    }

}
