package app.palette

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import androidx.palette.graphics.Palette
import app.song.PhotoUrls
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.getColorCompat

/**
 * Loads a photo through a Picasso [Target] and derives darkness, title and body colors from
 * its [Palette]. A value of -2 marks a color missing in the palette.
 */
class PicassoPaletteLoader(private val context: Context, private val callback: PaletteLoadCallback) : ColorBase(), PaletteView, PaletteView.ViewCallback {

    /**
     * onBitmapLoaded sets this before palette generation starts; onGenerated reads it, so it would
     * throw if it were reached without setUrl.
     */
    private lateinit var url: PhotoUrls
    private var bitmap: Bitmap?
    private var dark: Boolean = false
    private var target: Target? = null
    /**
     * This stays true until the first non-null palette arrives in onGenerated.
     */
    private var placeholder = true
    private var titleColor = context.getColorCompat(R.color.default_muted_light_color)
    private var bodyColor = context.getColorCompat(R.color.default_muted_dark_color)
    private var task: AsyncTask<Bitmap, Void, Palette>? = null

    init {
        // The holder image stands in as the bitmap until a photo loads or clear sets it to null.
        bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.img_holder_list_big)
    }

    /**
     * Clearing the cached target means the next getTarget call builds a new one. Cancelling the
     * task stops a pending palette from arriving.
     */
    override fun clear() {
        setBitmap(null)
        target = null
        task?.cancel(true)
    }

    override fun isDark(): Boolean = dark

    override fun isPlaceholder(): Boolean = placeholder

    override fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }

    override fun onGenerated(palette: Palette?) {
        if (palette == null) {
            return
        }
        placeholder = false
        val defaultColor = context.getColorCompat(R.color.colorDefault)
        // The fallback runs vibrant, then muted, then the default. For example, a palette with no
        // vibrant color but a muted one gives the muted color.
        val vibrantColor = palette.getVibrantColor(-2)
            .takeUnless { it == -2 } ?: palette.getMutedColor(-2)
            .takeUnless { it == -2 } ?: defaultColor

        // Darkness is judged on the chosen fallback color, not on the title or body color.
        dark = isDarkColor(vibrantColor)
        titleColor = palette.getDarkVibrantColor(-2)
        if (titleColor == -2) {
            titleColor = palette.getDarkMutedColor(-2)
            if (titleColor == -2) {
                titleColor = Color.WHITE
            }
        }
        bodyColor = palette.getLightVibrantColor(-2)
        if (bodyColor == -2) {
            bodyColor = palette.getLightMutedColor(-2)
            if (bodyColor == -2) {
                bodyColor = defaultColor
            }
        }
        // The callback is notified with the URL stored by setUrl, after all three values are
        // updated.
        callback.onPaletteLoaded(url)
    }

    /**
     * Returns the cached target, creating it for [url] on first use.
     */
    override fun getTarget(url: PhotoUrls): Target = target ?: let {
        // The first target is reused for any later url until clear resets it.
        PicassoTarget(this, callback, url).also { target = it }
    }

    override fun setTask(task: AsyncTask<Bitmap, Void, Palette>) {
        this.task = task
    }

    override fun setUrl(url: PhotoUrls) {
        this.url = url
    }

    override fun getBitmap(): Bitmap? = bitmap

    override fun getBodyColor(): Int = bodyColor

    override fun getTitleColor(): Int {
        return titleColor
    }

    private class PicassoTarget(
        private val targetCallback: PaletteView.ViewCallback,
        private val callback: PaletteLoadCallback,
        private val url: PhotoUrls) : Target {

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

        }

        /**
         * On failure the callback still fires, and the colors and placeholder flag keep their
         * previous values.
         */
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            callback.onPaletteLoaded(url)
        }

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            if (bitmap == null) {
                callback.onPaletteLoaded(url)
            } else {
                targetCallback.setBitmap(bitmap)
                targetCallback.setUrl(url)
                // The copy is immutable. generate runs asynchronously and later calls onGenerated,
                // and its task is kept so that clear can cancel it.
                targetCallback.setTask(Palette.from(bitmap.copy(bitmap.config, false)).generate(targetCallback))
            }
        }
    }

    interface PaletteLoadCallback {
        fun onPaletteLoaded(url: PhotoUrls)
    }
}
