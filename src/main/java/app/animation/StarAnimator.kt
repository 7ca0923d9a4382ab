/*
 * Animates a StarRatingView's stars toward a rating, and fades a card's background and text colors
 * between two pairs. Each star runs its own animators, delayed 70 ms per index so changes ripple
 * along the row. Stars whose active state changes fade out and are rebound to their new type near
 * the invisible point. Color changes reuse one shared animator whose update listener is replaced
 * on every call.
 */
package app.animation

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.club.view.StarRatingView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.createColorUpdateListener
import evolution.studio.evoclubuserseries.application.utils.getColorCompat
import evolution.studio.evoclubuserseries.application.utils.onStartEnd

class StarAnimator(
  context: Context?,
  private val bindings: StarRatingView
) {
  /**
   * Shared 0-to-1 driver for color changes. It takes the platform short animation time when a
   * context is given, and otherwise keeps ValueAnimator's default duration.
   */
  private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
    context?.resources?.getInteger(android.R.integer.config_shortAnimTime)?.let {
      duration = it.toLong()
    }
  }

  fun updateStars(rating: Int) {
    bindings.stars.forEachIndexed { i, star ->
      star?.let {
        // The index is zero-based and compared with <=. So rating 2 activates indices 0, 1 and 2,
        // which is three stars, and a negative rating leaves every star inactive.
        val shouldBeActive = i <= rating
        val isCurrentlyActive = it.isActivated
        val targetType = if (shouldBeActive) StarRatingView.StarType.FULL else StarRatingView.StarType.EMPTY

        // A star that is inactive and should stay inactive matches no branch and gets no
        // animation.
        when {
          shouldBeActive && isCurrentlyActive -> {
            // Already active: pulse the scale and reapply the star type when the pulse starts
            createScalePulse(i, it).onStartEnd({
              with(bindings) { it.bind(targetType) }
            }).start()
          }
          shouldBeActive && !isCurrentlyActive || !shouldBeActive && isCurrentlyActive -> {
            // State changes: pulse and fade, swapping the star type near the lowest alpha
            val scalePulse = createScalePulse(i, it)
            val alphaFade = createAlphaPulse(i, it) {
              with(bindings) { it.bind(targetType) }
            }
            AnimatorSet().apply {
              playTogether(scalePulse, alphaFade)
              start()
            }
          }
        }
      }
    }
  }


  private fun createAlphaPulse(i: Int, star: View, onChange: () -> Unit): ValueAnimator =
    ValueAnimator.ofFloat(1f, 0f, 1f).apply {
      interpolator = DecelerateInterpolator()
      // Star 3 starts 210 ms after star 0. The alpha and scale pulses share this delay and their
      // duration, so they run in step.
      startDelay = i * 70L
      duration = 400
      addUpdateListener { applyAlpha(star, onChange, it) }
    }

  private fun applyAlpha(star: View, onChange: () -> Unit, it: ValueAnimator) {
    val scale = it.animatedValue as? Float
    if (scale != null) {
      star.alpha = scale
      // This holds on every frame where alpha stays under 0.2. So onChange may run several times
      // in one fade, and the bind it triggers must tolerate repeats.
      if (scale < 0.2f) {
        onChange()
      }
    }
  }

  /**
   * Shrinks the star to 75% and back, keeping X and Y equal.
   */
  private fun createScalePulse(i: Int, star: View): ValueAnimator =
    ValueAnimator.ofFloat(1f, 0.75f, 1f).apply {
      interpolator = DecelerateInterpolator()
      startDelay = i * 70L
      duration = 400
      addUpdateListener { applyScale(star, it) }
    }

  private fun applyScale(star: View, it: ValueAnimator) {
    val scale = it.animatedValue as? Float
    if (scale != null) {
      star.scaleX = scale
      star.scaleY = scale
    }
  }

  private fun animateColors(
    fromCard: Int, toCard: Int,
    fromText: Int, toText: Int,
    onUpdate: (Int, Int) -> Unit
  ) {
    val updateListener = createColorUpdateListener(
      fromCard, toCard, fromText, toText,
      onUpdate
    )
    // Clearing old listeners stops an earlier call's colors from also being applied. Calling start
    // again restarts the shared animator from 0.
    animator.removeAllUpdateListeners()
    animator.addUpdateListener(updateListener)
    animator.start()
  }




  fun animateCardColors(card: CardView?, text: TextView?, isAuthenticated: Boolean) {
    // Returns without animating if either view is null.
    if (card == null || text == null) return
    val context = card.context

    val colors = object {
      val secondary = context.getColorCompat(R.color.button_accent_second)
      val onAccent = context.getColorCompat(R.color.text_on_accent)
      val onBlue = context.getColorCompat(R.color.button_on_blue)
      val default = context.getColorCompat(R.color.colorDefault)
    }

    val updateUi: (Int, Int) -> Unit = { cardColor, textColor ->
      card.setCardBackgroundColor(cardColor)
      text.setTextColor(textColor)
    }

    // When authenticated, the card goes from onBlue to secondary and the text from default to
    // onAccent. Otherwise the same pairs run in reverse.
    if (isAuthenticated)
      animateColors(colors.onBlue, colors.secondary, colors.default, colors.onAccent, updateUi)
    else
      animateColors(colors.secondary, colors.onBlue, colors.onAccent, colors.default, updateUi)

  }


  companion object
}
