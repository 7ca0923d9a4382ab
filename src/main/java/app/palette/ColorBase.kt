package app.palette

import android.graphics.Color
import androidx.palette.graphics.Palette

/**
 * Base palette listener that tells whether a color is dark by its perceived luminance.
 */
abstract class ColorBase : Palette.PaletteAsyncListener {

    /**
     * Weights 0.299, 0.587 and 0.114 give perceived brightness; pure red gives 1 - 0.299 = 0.701,
     * which is dark.
     */
    fun isDarkColor(color: Int) =
            1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255>= 0.5

    companion object
}
