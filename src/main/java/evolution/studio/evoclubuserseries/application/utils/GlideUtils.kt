/*
 * Reads the ETag header from an OkHttp response, and lets a Glide drawable request report load
 * success or failure through two parameterless lambdas.
 */
package evolution.studio.evoclubuserseries.application.utils

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import okhttp3.Response

/**
 * Null when the response has no ETag header.
 */
val Response.eTag: String?
    get() = header("ETag")

/**
 * Glide receives each lambda's result, and true stops the target from being updated; onReady
 * defaults to false, so a loaded image is still shown.
 */
fun RequestBuilder<Drawable>.listenReadyOrFailed(
    onReady: () -> Boolean = { false },
    onFailed: () -> Boolean
): RequestBuilder<Drawable> = listener(object : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        return onReady.invoke()
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        return onFailed()
    }
})
