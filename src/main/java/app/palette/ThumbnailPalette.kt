package app.palette

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import androidx.palette.graphics.Palette
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.DimensionUtils
import kotlin.math.roundToInt

class ThumbnailPalette(private val context: Context, private val callback: ThumbnailCallback) : ColorBase(), PaletteTarget {

    private var bitmap: Bitmap? = null
    private var dark: Boolean = false
    private var task: AsyncTask<Bitmap, Void, Palette>? = null

    override fun clear() {
        bitmap = null
        // Cancelling keeps a pending palette from reporting for a cleared bitmap.
        task?.cancel(true)
    }

    override fun isDark(): Boolean = dark

    /**
     * Takes darkness from the vibrant color, or from the top left pixel of the cropped bitmap
     * when the palette has no vibrant color (-2), then notifies [callback].
     */
    override fun onGenerated(palette: Palette?) {
        if (palette == null) {
            return
        }
        // -2 is also the opaque color 0xFFFFFFFE, so a palette returning exactly that counts as
        // having no vibrant color.
        val vibrant = palette.getVibrantColor(-2)
        if (vibrant != -2) {
            dark = isDarkColor(vibrant)
        } else {
            // After clear() the crop is null and dark keeps its previous value.
            bitmap?.let {
                dark = isDarkColor(it.getPixel(0, 0))
            }
        }
        callback.onPaletteReady()
    }

    /**
     * Crops a square from the top left of [bitmap] and generates its palette. Nothing happens
     * when the available height is 0 or the square does not fit into [bitmap].
     */
    override fun generatePalette(bitmap: Bitmap) {
        // A height of 0 returns before any division or crop.
        val topHeight = DimensionUtils.getAvailableHeight(context).takeUnless { it == 0 } ?: return
        val xPixels = DimensionUtils.getScreenSize(context, includeNavBar = false).x
        val size = context.resources.getDimensionPixelSize(R.dimen.photo_size_small)
        // Maps screen pixels to bitmap pixels; a 1080 px wide screen and a 360 px photo give scale
        // 3.0.
        val scale = xPixels.toFloat() / size
        val margin = (context.resources.getDimensionPixelSize(R.dimen.back_icon_margin) / scale).roundToInt()
        // With scale 3.0, a margin of 16 and a height of 600, length is 600 / 3 - 32 = 168.
        val length = (topHeight / scale - margin * 2).roundToInt()
        val endX = length + margin
        val endY = endX
        // Strict checks leave at least one pixel beyond the square; with margin 16 and length 168,
        // both sides must exceed 184.
        if (endX < bitmap.height && endY < bitmap.width) {
            this.bitmap = Bitmap.createBitmap(bitmap, margin, margin, length, length).also {
                // The palette works on a read-only copy, and the crop is kept for the top left
                // pixel fallback.
                task = Palette.from(it.copy(it.config, false)).generate(this)
            }
        }
    }

    /**
     * Lets callers override the computed darkness.
     */
    fun setDark(dark: Boolean) { this.dark = dark }

    interface ThumbnailCallback {
        fun onPaletteReady()
    }
}
