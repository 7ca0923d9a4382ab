/*
 * Contract for a palette holder that generates from a bitmap, reports darkness and clears itself.
 */
package app.palette

import android.graphics.Bitmap

interface PaletteTarget {
    fun clear()
    fun isDark(): Boolean
    fun generatePalette(bitmap: Bitmap)
}
