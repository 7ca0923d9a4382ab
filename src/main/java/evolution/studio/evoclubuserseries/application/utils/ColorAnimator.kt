/*
 * Blends two color pairs in step with an animator's progress and passes both current colors to a
 * callback on each animation update.
 */
package evolution.studio.evoclubuserseries.application.utils

import android.animation.ValueAnimator
import android.graphics.Color

/**
 * Interpolates each RGB channel linearly and truncates, dropping alpha; for example, red going
 * from 0 to 200 at fraction 0.25 gives 0*0.75 + 200*0.25 = 50.
 */
fun blendColor(startColor: Int, endColor: Int, fraction: Float): Int {
    val inverseFraction = 1f - fraction
    val r = Color.red(startColor) * inverseFraction + Color.red(endColor) * fraction
    val g = Color.green(startColor) * inverseFraction + Color.green(endColor) * fraction
    val b = Color.blue(startColor) * inverseFraction + Color.blue(endColor) * fraction
    return Color.rgb(r.toInt(), g.toInt(), b.toInt())
}

fun createColorUpdateListener(
    startColor1: Int,
    endColor1: Int,
    startColor2: Int,
    endColor2: Int,
    func: (Int, Int) -> Unit
): ValueAnimator.AnimatorUpdateListener {
    return ValueAnimator.AnimatorUpdateListener {
        val fraction = it.animatedFraction
        val currentColor1 = blendColor(startColor1, endColor1, fraction)
        val currentColor2 = blendColor(startColor2, endColor2, fraction)
        func(currentColor1, currentColor2)
    }
}
