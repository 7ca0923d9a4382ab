package banner

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import drawables.BitmapHolderDrawable
import evolution.studio.evoclubuserseries.application.utils.BitmapUtils

/**
 * Picasso target of the promo banner: the loaded image goes to the listener together with a
 * blurred copy for the banner background. A failed load shows nothing.
 */
class BannerTarget(private val context: Context, private val listener: Listener) : Target {

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom?) {
        val background = BitmapUtils.blurBitmap(context, bitmap, 20f)
        listener.onBannerLoaded(bitmap, BitmapHolderDrawable(context.resources, background))
    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
    }

    interface Listener {
        fun onBannerLoaded(bannerBitmap: Bitmap, backgroundDrawable: BitmapHolderDrawable)
    }
}
