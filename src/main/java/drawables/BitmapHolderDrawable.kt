package drawables

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

/**
 * A drawable that keeps the bitmap it draws, so the holder can check it was not recycled.
 */
class BitmapHolderDrawable(resources: Resources, bitmap: Bitmap) : BitmapDrawable(resources, bitmap)
