/*
 * Provides one process-wide set of four typefaces, loaded from app assets and chosen by a language
 * slug. The init block reads each asset path from the nested path object once. getInstance creates
 * the single instance lazily under a class lock. The two getters only choose among the preloaded
 * fonts, so later lookups never read assets again.
 */
package app.fonts

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Typeface

class FontManager(context: Context) {

    private val unDotum: Typeface
    private val unDotumBold: Typeface
    private val robotoMedium: Typeface
    private val robotoRegular: Typeface

    private object PathAnn {
        val source = FontPathSource

        object FontPathSource {
            val robotoMedium = "fonts/RobotoMedium.ttf"
            val robotoRegular = "fonts/RobotoRegular.ttf"
            val unDotum = "fonts/UnDotum.ttf"
            val unDotumBold = "fonts/UnDotumBold.ttf"
        }
    }

    companion object {

        private var instance: FontManager? = null

        /**
         * The context is used only on the first call, and later calls ignore it. The second null
         * check inside the lock stops two racing first calls from both loading the fonts.
         */
        fun getInstance(context: Context): FontManager =
            instance ?: synchronized(FontManager::class.java) {
                instance ?: FontManager(context).also { instance = it }
            }
    }

    // Korean ("KR") text uses the UnDotum fonts, everything else uses Roboto.
    fun getBoldTypeface(slug: String): Typeface = when (slug) {
        "KR" -> unDotumBold
        else -> robotoMedium
    }

    fun getRegularTypeface(slug: String): Typeface = when (slug) {
        "KR" -> unDotum
        else -> robotoRegular
    }

    init {
        val asset: AssetManager = context.assets

        unDotum = Typeface.createFromAsset(asset, PathAnn.source.unDotum)
        unDotumBold = Typeface.createFromAsset(asset, PathAnn.source.unDotumBold)
        robotoMedium = Typeface.createFromAsset(asset, PathAnn.source.robotoMedium)
        robotoRegular = Typeface.createFromAsset(asset, PathAnn.source.robotoRegular)
    }
}
