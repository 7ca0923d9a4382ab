/*
 * Contract for a photo color source that exposes a bitmap, darkness, title and body colors and a
 * Picasso target for each URL. ViewCallback lets that target hand back the loaded bitmap, the URL
 * and the palette task.
 */
package app.palette

import android.graphics.Bitmap
import android.os.AsyncTask
import androidx.palette.graphics.Palette
import app.song.PhotoUrls
import com.squareup.picasso.Target

interface PaletteView {

    interface ViewCallback: Palette.PaletteAsyncListener {
        fun setUrl(url: PhotoUrls)
        fun setTask(task: AsyncTask<Bitmap, Void, Palette>)
        fun setBitmap(bitmap: Bitmap?)
    }

    fun clear()

    fun isDark(): Boolean
    fun getBitmap(): Bitmap?
    fun getTitleColor(): Int
    fun getBodyColor(): Int

    fun getTarget(url: PhotoUrls): Target
    fun isPlaceholder(): Boolean
}
