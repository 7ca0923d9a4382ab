/*
 * Fragment base that times screen enabling from fragment animations. When there is no animation,
 * or when an animation ends, onEnterAnimationEnd turns app-wide input back on and calls
 * onScreenReady, which runs runEnable. When an animation starts, onExitAnimationEnd holds input
 * and calls onExitComplete. runEnable waits the screen-change duration, then calls onEnterComplete
 * and onScreenEnabled on the main thread; at most one such job is pending, and it is cancelled
 * when the view is destroyed.
 */
package app.ui

import android.view.animation.Animation
import android.view.animation.AnimationUtils
import app.auth.AuthCallback
import evolution.studio.evoclubuserseries.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import loading.LoadingController

abstract class BaseFragment : BaseScreenFragment(), AuthCallback {

    protected open fun onScreenEnabled() {}

    protected open fun onEnterComplete() {}

    protected open fun onExitComplete() {}

    private var transitionJob: Job? = null

    private val scope by lazy { CoroutineScope(Dispatchers.IO) }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // A nextAnim of 0 means no animation resource, so the screen is marked ready at once and
        // null selects the default behavior.
        if (nextAnim == 0) {
            onEnterAnimationEnd(true)
            return null
        }
        // When the fragment is detached, no animation is returned and no ready callback fires.
        val context = context ?: return null
        // Both listener callbacks get true only for the enter_from_right resource, whatever the
        // enter argument is.
        val enterFromRight = nextAnim == R.anim.enter_from_right
        return AnimationUtils.loadAnimation(context, nextAnim).also {
            it.setAnimationListener(
                createAnimationListener(enterFromRight)
            )
        }
    }

    private fun runEnable() {
        // Input stays held during the delay; for example, a duration of 300 fires the callbacks
        // 300 ms after onScreenReady. An earlier pending job is cancelled first, so its callbacks
        // never run.
        LoadingController.getInstance().setLoading(false)
        val duration = resources.getInteger(R.integer.anim_screen_change).toLong()
        transitionJob?.cancel()
        transitionJob = scope.launch {
            delay(duration)
            // The screen callbacks and the clearing of transitionJob run on the main thread; the
            // setLoading(true) after them runs back on the IO dispatcher.
            withContext(Dispatchers.Main) {
                onEnterComplete()
                onScreenEnabled()
                transitionJob = null
            }
            LoadingController.getInstance().setLoading(true)
        }
    }

    private fun createAnimationListener(exit: Boolean): Animation.AnimationListener {
        return object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                // Exit handling fires at the start of each loaded animation and enter handling at
                // its end, both with the enterFromRight flag.
                onExitAnimationEnd(exit)
            }

            override fun onAnimationEnd(unused: Animation?) {
                onEnterAnimationEnd(exit)
            }

            override fun onAnimationRepeat(unused: Animation?) = Unit
        }
    }

    override fun onScreenReady() {
        super.onScreenReady()
        runEnable()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cancelTransition()
    }

    /**
     * Subclasses can call this to drop a pending enable, so onEnterComplete and onScreenEnabled
     * are skipped.
     */
    protected fun cancelTransition() {
        transitionJob?.cancel()
        transitionJob = null
    }

    /**
     * The flag is unused here; overrides receive the enterFromRight value, or true when there is
     * no animation.
     */
    open fun onEnterAnimationEnd(it: Boolean) {
        LoadingController.getInstance().setLoading(true)
        onScreenReady()
    }

    open fun onExitAnimationEnd(it: Boolean) {
        LoadingController.getInstance().setLoading(false)
        onExitComplete()
    }
}
