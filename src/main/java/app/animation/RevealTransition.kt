/*
 * Runs view transitions: circular reveals that grow or shrink a target view around the center of a
 * reference view, and two-step cross-fades that fade one view out, run a caller action, then fade
 * another in. The public methods return silently on any null view and pass the rest to private
 * helpers that build and start the animators. Reveal progress goes to the RevealListener given at
 * construction.
 */
package app.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.DecelerateInterpolator
import app.auth.AuthCallback
import evolution.studio.evoclubuserseries.application.utils.showKeyboard

class RevealTransition(
  private val callback: RevealListener
) {

  /**
   * Adds a hide-only start signal to the AuthCallback events onActionStart and onActionEnd, which
   * both reveals call.
   */
  interface RevealListener : AuthCallback { fun onRevealStart() }

  private fun revealHide(target: View, focus: View, reference: View) {
    // Shrinks the radius from the target's width to zero over 400 ms. The center is the reference
    // view's midpoint, taken from its x and y position.
    ViewAnimationUtils.createCircularReveal(
      target,
      reference.x.toInt() + reference.width / 2,
      reference.y.toInt() + reference.height / 2,
      target.width.toFloat(), 0f
    ).apply {
      addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          callback.onActionEnd()
          // The target is hidden and made transparent only after the shrink ends, so it stays
          // drawn while the animation runs.
          target.visibility = View.INVISIBLE
          target.alpha = 0f
        }
        override fun onAnimationStart(animation: Animator) {
          callback.onActionStart()
          callback.onRevealStart()
        }
      })
      duration = 400
    }.start()
  }

  private fun prepareVisible(view: View) {
    view.visibility = View.VISIBLE
  }

  private fun swapViews(
    onMiddle: () -> Unit,
    reference: View, focus: View
  ) {
    // Runs at the midpoint of a cross-fade. onMiddle runs first, then the faded-out reference
    // leaves the layout, and the focus view is made visible and faded to full opacity over 200 ms.
    onMiddle()
    reference.visibility = View.GONE
    focus.animate()
      .setDuration(200)
      .setInterpolator(DecelerateInterpolator())
      .alphaBy(0f).alpha(1f)
      .withStartAction { prepareShown(focus) }
  }

  private fun crossFadeViews(
    reference: View?,
    focus: View?,
    onMiddle: () -> Unit
  ) {
    // Does nothing if either view is null. ViewPropertyAnimator starts on its own, so no start
    // call is needed.
    if (reference == null || focus == null) return
    reference.animate()
      .setDuration(200)
      .setInterpolator(DecelerateInterpolator())
      .alphaBy(1f).alpha(0f)
      .withStartAction { prepareVisible(reference) }
      .withEndAction { swapViews(onMiddle, reference, focus) }
  }

  private fun revealShow(target: View, focus: View, reference: View) {
    ViewAnimationUtils.createCircularReveal(
      target,
      reference.x.toInt() + reference.width / 2,
      reference.y.toInt() + reference.height / 2,
      0f, target.width.toFloat()
    ).apply {
      addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
          callback.onActionStart()
          // The target must be visible as the radius grows from zero, or the reveal would draw
          // nothing.
          target.visibility = View.VISIBLE
          target.alpha = 1f
        }
        override fun onAnimationEnd(animation: Animator) {
          callback.onActionEnd()
          // The keyboard opens on the focus view only once the reveal has fully ended.
          focus.showKeyboard()
        }
      })
      duration = 400
    }.start()
  }

  private fun prepareShown(view: View) {
    view.visibility = View.VISIBLE
  }

  fun hideWithReveal(target: View?, focus: View?, reference: View?) {
    if (target == null || focus == null || reference == null) return
    revealHide(target, focus, reference)
  }

  fun crossFade(reference: View?, focus: View?, onMiddle: () -> Unit) {
    crossFadeViews(reference, focus, onMiddle)
  }
  fun showWithReveal(reveal: View?, focus: View?, reference: View?) {
    if (reveal == null || focus == null || reference == null) return
    revealShow(reveal, focus, reference)
  }
  /**
   * Works like crossFade with the arguments in the other order: reference fades out and reveal
   * fades in.
   */
  fun crossFadeReversed(reveal: View?, reference: View?, onMiddle: () -> Unit) {
    crossFadeViews(reference, reveal, onMiddle)
  }

  companion object
}
