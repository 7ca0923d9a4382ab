package photo

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Picasso target for the full-size artist photo: a loaded bitmap goes to the listener; a failed
 * load leaves the screen as it is.
 */
class PhotoTarget(private val listener: Listener) : Target {

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        listener.onBitmapReady(bitmap)
    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

    interface Listener {
        fun onBitmapReady(bitmap: Bitmap)
    }
}
