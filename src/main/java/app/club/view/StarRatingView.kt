/*
 * Shows a rating as five star images looked up lazily inside a given view. Each star gets an
 * outline, half or filled drawable for the chosen StarSize, plus a matching content description.
 * bind stores the rating and asks typeFor for each star's type by its index. With a null view
 * every lookup yields null, and the ImageView extension returns early, so binding changes nothing.
 */
package app.club.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.getDrawableCompat
import model.item.StarItem
import kotlin.math.floor
import kotlin.math.round

class StarRatingView(
    private val view: View?,
    private val size: StarSize
) {

    private val star1Image by lazy { view?.findViewById<ImageView>(R.id.club_star_1_image) }
    private val star2Image by lazy { view?.findViewById<ImageView>(R.id.club_star_2_image) }
    private val star3Image by lazy { view?.findViewById<ImageView>(R.id.club_star_3_image) }
    private val star4Image by lazy { view?.findViewById<ImageView>(R.id.club_star_4_image) }
    private val star5Image by lazy { view?.findViewById<ImageView>(R.id.club_star_5_image) }

    /**
     * Built anew on each read; an entry is null when the view is null or has no image with that
     * id.
     */
    val stars
        get() = listOf(
            star1Image,
            star2Image,
            star3Image,
            star4Image,
            star5Image
        )

    /**
     * Keeps the rating from the last bind and starts at 0.
     */
    var rating: Float = 0f


    fun bind(item: StarItem) {
        rating = item.rating
        stars.forEachIndexed { index, star ->
            star.bind(typeFor(index, item.rating))
        }
    }

    /**
     * Returns early on a null receiver; otherwise it sets the drawable and description, and
     * activation, which is true only for full stars.
     */
    fun ImageView?.bind(selectType: StarType) {
        val context: Context = this?.context ?: return
        val drawableRes: Int
        val descriptionRes: Int
        when (selectType) {
            StarType.EMPTY -> {
                drawableRes = when (size) {
                    StarSize.SMALL -> R.drawable.ic_star_small_outline
                    StarSize.BIG -> R.drawable.ic_star_big_outline
                }
                descriptionRes = R.string.club_star_outline_description
            }
            StarType.HALF -> {
                drawableRes = when (size) {
                    StarSize.SMALL -> R.drawable.ic_star_small_half
                    StarSize.BIG -> TODO()
                }
                descriptionRes = R.string.club_star_half_description
            }
            StarType.FULL -> {
                drawableRes = when (size) {
                    StarSize.SMALL -> R.drawable.ic_star_small_fill
                    StarSize.BIG -> R.drawable.ic_star_big_fill
                }
                descriptionRes = R.string.club_star_fill_description
            }
        }
        isActivated = selectType == StarType.FULL
        val drawable = context.getDrawableCompat(drawableRes)
        setImageDrawable(drawable)
        contentDescription = context.getString(descriptionRes)
    }


    enum class StarType {
        EMPTY, HALF, FULL
    }

    enum class StarSize {
        SMALL, BIG
    }

    companion object {

        // Stars below the integer part are full; the star at the integer part is half
        // when the fraction rounds to a non-zero value, all others are empty.
        fun typeFor(index: Int, rating: Float): StarType {
            // The index of the last full star: for a rating of 3.7 it is 2, so indices 0 to 2 are
            // full.
            val justFilled = floor(rating).toFloat() - 1F
            return when {
                index <= justFilled -> StarType.FULL
                // For 3.7 the fraction 0.7 rounds to 1, so index 3 is half; for 3.2 it rounds to
                // 0, so index 3 stays empty.
                index == floor(rating).toFloat().toInt() && round(rating % 1) != 0f -> StarType.HALF
                else -> StarType.EMPTY
            }
        }

    }

}
