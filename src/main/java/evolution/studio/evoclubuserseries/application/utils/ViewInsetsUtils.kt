/*
 * Adds system window insets on top of a view's starting margins or padding. applyInsetsToMargins
 * and applyInsetsToPadding capture those values once, at call time, and install an insets listener
 * that, on every dispatch, sets each chosen edge to its captured value plus the current inset, so
 * repeated dispatches never stack up. requestInsetsWhenAttached then asks for a dispatch, waiting
 * for attachment when needed. The per-edge writers either set the value at once or animate it over
 * 65 ms, and the partial setters leave the other three edges as they are.
 */
package evolution.studio.evoclubuserseries.application.utils

import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Null when the layout params carry no margins; every margin helper here then does nothing.
 */
fun View.getMargins(): Rect? {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return null
    return Rect(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin)
}

fun View.getPadding(): Rect = Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)

/**
 * An attached view gets the request at once; otherwise the request waits for the attach callback.
 */
fun View.requestInsetsWhenAttached() {
    if (isAttachedToWindow) {
        ViewCompat.requestApplyInsets(this)
    } else addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View?) {
            view ?: return
            // The listener removes itself before requesting, so one attach leads to one request.
            view.removeOnAttachStateChangeListener(this)
            ViewCompat.requestApplyInsets(view)
        }

        override fun onViewDetachedFromWindow(view: View?) {
            view ?: return
            view.addOnAttachStateChangeListener(this)
        }
    })
}

/*  margins of [insetsDirs] from current layoutParams will be saved and insets from [WindowInsetsCompat] will be added on each [WindowInsetsCompat] change */
fun View.applyInsetsToMargins(vararg insetsDirs: Edge) {
    val padding = getPadding()
    val margins = getMargins()
    var isInitialSetup = true
    // The captured margins stay the base on every dispatch: a 16 px top margin with a 24 px status
    // bar gives 40 each time, never 64 on a second pass.
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        insetsDirs.forEach { v.applyInsetToMargin(it, insets, margins) }
        if (isInitialSetup) isInitialSetup = false
        // The insets are returned unchanged, so they are not marked consumed.
        insets
    }
    // This request makes the listener run now instead of waiting for the next dispatch the system
    // starts.
    requestInsetsWhenAttached()
}

/*  current paddings of [insetsDirs] will be saved and insets from [WindowInsetsCompat] will be added on each [WindowInsetsCompat] change */
fun View.applyInsetsToPadding(vararg insetsDirs: Edge) {
    val padding = getPadding()
    val margins = getMargins()
    var isInitialSetup = true
    // Same scheme with the captured padding as base: 8 px bottom padding and a 48 px navigation
    // bar give 56 on every dispatch.
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        insetsDirs.forEach { v.applyInsetToPadding(it, insets, padding) }
        if (isInitialSetup) isInitialSetup = false
        insets
    }
    requestInsetsWhenAttached()
}

/**
 * Sets one edge to base margin plus that edge's system window inset; with shouldAnimate it
 * animates from the current margin to that sum instead.
 */
fun View.applyInsetToMargin(
    dir: Edge,
    insets: WindowInsetsCompat,
    margins: Rect?,
    shouldAnimate: Boolean = false
) {
    margins ?: return
    val margin = when (dir) {
        Edge.LEFT -> margins.left + insets.systemWindowInsetLeft
        Edge.TOP -> margins.top + insets.systemWindowInsetTop
        Edge.RIGHT -> margins.right + insets.systemWindowInsetRight
        Edge.BOTTOM -> margins.bottom + insets.systemWindowInsetBottom
    }
    if (shouldAnimate) animateMargin(dir, margin)
    else when (dir) {
        Edge.LEFT -> setMarginsPartial(left = margin)
        Edge.TOP -> setMarginsPartial(top = margin)
        Edge.RIGHT -> setMarginsPartial(right = margin)
        Edge.BOTTOM -> setMarginsPartial(bottom = margin)
    }
}

fun View.setMargins(left: Int?, top: Int?, right: Int?, bottom: Int?) {
    // All four values are required; one null skips the update, which is how a view without
    // MarginLayoutParams makes setMarginsPartial do nothing.
    if (left == null || top == null || right == null || bottom == null) return
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left, top, right, bottom)
    // Assigning layoutParams back requests a new layout, which changing the fields alone would not
    // do.
    layoutParams = params
}

/**
 * Each omitted edge defaults to its current margin, so only the named edge changes.
 */
fun View.setMarginsPartial(
    left: Int? = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin,
    top: Int? = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin,
    right: Int? = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin,
    bottom: Int? = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
) = setMargins(left, top, right, bottom)

/**
 * Starts from the margin the view has now, not the captured base, so an animation begun mid-change
 * continues from wherever the edge is.
 */
private fun View.animateMargin(dir: Edge, to: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    val from = when (dir) {
        Edge.LEFT -> params.leftMargin
        Edge.TOP -> params.topMargin
        Edge.RIGHT -> params.rightMargin
        Edge.BOTTOM -> params.bottomMargin
    }
    ValueAnimator.ofInt(from, to).apply {
        interpolator = DecelerateInterpolator()
        duration = 65
        // Every frame writes one margin through setMarginsPartial, which requests a layout each
        // time.
        addUpdateListener { onMarginAnimationUpdate(dir, it) }
    }.start()
}

private fun View.onMarginAnimationUpdate(
    dir: Edge,
    valueAnimator: ValueAnimator
) {
    // animatedValue is an Int for an ofInt animator; any other value is ignored.
    val value = valueAnimator.animatedValue as? Int ?: return
    when (dir) {
        Edge.LEFT -> setMarginsPartial(left = value)
        Edge.TOP -> setMarginsPartial(top = value)
        Edge.RIGHT -> setMarginsPartial(right = value)
        Edge.BOTTOM -> setMarginsPartial(bottom = value)
    }
}

fun View.setPaddingAll(left: Int, top: Int, right: Int, bottom: Int) =
    setPadding(left, top, right, bottom)

fun View.applyInsetToPadding(
    dir: Edge,
    insets: WindowInsetsCompat,
    padding: Rect,
    shouldAnimate: Boolean = false
) {
    // This local shadows the padding parameter and holds the target for one edge, for example 12
    // px left padding plus a 0 inset stays 12.
    val padding = when (dir) {
        Edge.LEFT -> padding.left + insets.systemWindowInsetLeft
        Edge.TOP -> padding.top + insets.systemWindowInsetTop
        Edge.RIGHT -> padding.right + insets.systemWindowInsetRight
        Edge.BOTTOM -> padding.bottom + insets.systemWindowInsetBottom
    }
    if (shouldAnimate) animatePadding(dir, padding)
    else when (dir) {
        Edge.LEFT -> setPaddingPartial(left = padding)
        Edge.TOP -> setPaddingPartial(top = padding)
        Edge.RIGHT -> setPaddingPartial(right = padding)
        Edge.BOTTOM -> setPaddingPartial(bottom = padding)
    }
}

/**
 * Each omitted edge defaults to its current padding, so only the named edge changes.
 */
fun View.setPaddingPartial(
    left: Int = paddingLeft,
    top: Int = paddingTop,
    right: Int = paddingRight,
    bottom: Int = paddingBottom
) = setPaddingAll(left, top, right, bottom)

/**
 * Animates from the view's current padding, not the captured base, toward the target.
 */
private fun View.animatePadding(dir: Edge, to: Int) {
    val from = when (dir) {
        Edge.LEFT -> paddingLeft
        Edge.TOP -> paddingTop
        Edge.RIGHT -> paddingRight
        Edge.BOTTOM -> paddingBottom
    }
    ValueAnimator.ofInt(from,to).apply {
        interpolator = DecelerateInterpolator()
        duration = 65
        addUpdateListener { onPaddingAnimationUpdate(dir, it) }
    }.start()
}

private fun View.onPaddingAnimationUpdate(
    dir: Edge,
    valueAnimator: ValueAnimator
) {
    val value = valueAnimator.animatedValue as? Int ?: return
    when (dir) {
        Edge.LEFT -> setPaddingPartial(left = value)
        Edge.TOP -> setPaddingPartial(top = value)
        Edge.RIGHT -> setPaddingPartial(right = value)
        Edge.BOTTOM -> setPaddingPartial(bottom = value)
    }
}
