/*
 * Binds one review row: an avatar loaded through Glide with fallback over the item's url list, a
 * small star rating, a date, the user name and the review text. Failed avatar loads post the next
 * url's attempt on this holder's main-thread Handler, and unbind only cancels those pending posts.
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
import app.club.view.StarRatingView
import app.ui.song.Unbindable
import model.item.ReviewItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ReviewViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {

    private val avatarImageView: ImageView = view.findViewById(R.id.club_avatar_image)

    private val starRatingViewHolder: StarRatingView = StarRatingView(itemView, StarRatingView.StarSize.SMALL)

    private val dateTextView: TextView = view.findViewById(R.id.club_date_text)

    private val userNameTextView: TextView = view.findViewById(R.id.club_user_name_text)

    private val reviewTextView: TextView = view.findViewById(R.id.club_review_text)

    private val handler: Handler = Handler(Looper.getMainLooper())

    fun bind(item: ReviewItem) {
        loadImage(item.imageUrlList)

        starRatingViewHolder.bind(item.starItem)
        bindDate(item)

        userNameTextView.text = item.userName
        reviewTextView.text = item.review
    }

    private fun bindDate(item: ReviewItem) {
        // The rating field is read as a time in seconds since the epoch; zero means no date and
        // clears the text, so a recycled row shows none.
        if (item.rating == 0) {
            dateTextView.text = ""
            return
        }
        val pattern = itemView.context.getString(R.string.review_date_pattern)
        // A new formatter is built on each bind, using the resource pattern with the device's
        // default locale and time zone. For example, rating = 86400 becomes Date(86,400,000 ms),
        // one day after the epoch. The 1000L keeps that multiplication in Long, so large second
        // values cannot overflow Int.
        val sdf = SimpleDateFormat(pattern, Locale.getDefault())
        sdf.timeZone = TimeZone.getDefault()
        // Value is in seconds
        dateTextView.text = sdf.format(Date(item.rating * 1000L))
    }

    // On failure, retries with the next url of the list
    private fun loadImage(
        urls: List<String>, index: Int = urls.indices.first
    ) {
        val imageUrl = urls.getOrNull(index) ?: ""

        val request = Glide.with(avatarImageView)
            .load(imageUrl)
            .placeholder(R.drawable.img_holder_list_small)
            .error(R.drawable.img_holder_list_small)

        request.listenReadyOrFailed(
            onFailed = {
                val newIndex = index + 1

                if (newIndex !in urls.indices) {
                    return@listenReadyOrFailed false
                }

                handler.post { loadImage(urls, newIndex) }

                return@listenReadyOrFailed true // No mostrar el error
            }
        ).into(avatarImageView)
    }

    override fun unbind() {
        handler.removeCallbacksAndMessages(null)
    }

}
