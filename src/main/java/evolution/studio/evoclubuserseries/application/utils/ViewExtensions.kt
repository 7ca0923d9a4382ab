/*
 * Wraps Android listener interfaces in lambdas, shortens layout inflation and turns -1 index
 * results into null; each helper stands alone, with no shared state.
 */
package evolution.studio.evoclubuserseries.application.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Reports pause and cancel as onEnd and resume as onStart, so callers see only running versus
 * stopped; it returns the animator for chaining.
 */
fun Animator.onStartEnd(
    onStart: () -> Unit = {},
    onEnd: () -> Unit = {}
): Animator {
    addListener(
        object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) = onStart()
            override fun onAnimationEnd(animation: Animator) = onEnd()
            override fun onAnimationCancel(animation: Animator) = onEnd()
            override fun onAnimationPause(animation: Animator) = onEnd()
            override fun onAnimationResume(animation: Animator) = onStart()
        }
    )
    return this
}

/**
 * Each callback gets the whole current text as a String, not the changed range; keep the returned
 * watcher to remove it later.
 */
fun EditText.addTextWatcher(
    before: (String) -> Unit = {},
    on: (String) -> Unit = {},
    after: (String) -> Unit = {}
): TextWatcher {
    val textWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) = after(editable.toString())
        override fun beforeTextChanged(
            charSequence: CharSequence?, start: Int,
            count: Int, after: Int
        ) {
            before(charSequence.toString())
        }

        override fun onTextChanged(
            charSequence: CharSequence?, start: Int,
            before: Int, count: Int
        ) = on(charSequence.toString())
    }
    addTextChangedListener(textWatcher)
    return textWatcher
}

/**
 * Removes itself before calling func, so func runs once, on the first layout pass after
 * registration.
 */
fun View.doOnGlobalLayout(func: (view: View) -> Unit): View = apply {
    viewTreeObserver?.addOnGlobalLayoutListener(
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver?.removeOnGlobalLayoutListener(this)
                func.invoke(this@doOnGlobalLayout)
            }
        }
    )
}

fun getCrashlytics(): FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

/**
 * Returns the upper-cased ISO country code of the current network. Returns null if
 * not available.
 */
fun Context.getSimCountryCode(): String? = getSystemService(Context.TELEPHONY_SERVICE)
    .let { it as? TelephonyManager }
    ?.networkCountryIso
    ?.uppercase()

/**
 * Checks only the last line for an ellipsis.
 */
val TextView.isEllipsized: Boolean get() = layout.getEllipsisCount(lineCount - 1) > 0

/**
 * Passes this group as the parent so the root's layout params are built for it even when not
 * attached.
 */
fun ViewGroup.inflateLayout(layout: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layout, this, attachToRoot)

/**
 * JvmName stops this form from clashing with the extension's identical JVM signature.
 */
@JvmName("inflateLayoutInto")
fun inflateLayout(parent: ViewGroup, layout: Int, attachToRoot: Boolean = false): View = parent.inflateLayout(layout, attachToRoot)

/**
 * Maps -1 to null; for example, [3, 5] with it > 4 gives 1, and with it > 9 gives null.
 */
fun <T> List<T>.indexOfFirstOrNull(predicate: (T) -> Boolean): Int? = when (
    val integer = indexOfFirst(predicate)
) {
    -1 -> null
    else -> integer
}

/**
 * Does the same as indexOfFirstOrNull but matches by equality.
 */
fun <T> List<T>.indexOfOrNull(element: T): Int? = when (
    val index = indexOf(element)
) {
    -1 -> null
    else -> index
}
