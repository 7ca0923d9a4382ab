/*
 * Shows a one-time help overlay for the lyrics screen. It pads the focus view's top by the window
 * inset each time insets arrive, and moves the image, text and button by inset margins. Tapping
 * "got it" records the tap and goes back through the activity. Leaving in any other way while the
 * fragment is not being removed runs the same click path from `onPause`.
 */
package app.lyrics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge as InsetEdge
import evolution.studio.evoclubuserseries.application.utils.applyInsetToPadding
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToMargins
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.getMargins
import evolution.studio.evoclubuserseries.application.utils.getPadding
import evolution.studio.evoclubuserseries.application.utils.requestInsetsWhenAttached
import evolution.studio.evoclubuserseries.presentation.view.FocusView

class LyricsHelpFragment : Fragment() {
    private val focusView: FocusView? by fragmentViewBinding(R.id.lyrics_help_focus)
    private val helpImage: View?      by fragmentViewBinding(R.id.lyrics_help_image)
    private val helpText: View?       by fragmentViewBinding(R.id.lyrics_help_text)
    private val gotItButton: View?    by fragmentViewBinding(R.id.got_it_button)

    /**
     * This is set only by `onGotItClick` and is read in `onPause`, so a dismissal already started
     * by the button is not triggered a second time.
     */
    private var gotItClicked = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_help_lyrics, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupLayout()

        gotItButton?.setOnClickListener { onGotItClick(it) }
    }

    private fun setupLayout() {
        focusView?.apply {
            // The padding is captured once, before any insets arrive, and each listener call
            // passes this same base to `applyInsetToPadding`.
            val padding = getPadding()
            val margins = getMargins()

            var isFirstTime = true

            // On each insets dispatch this pads the top, recomputes the focus rectangle from the
            // view's context and redraws, then returns the insets unchanged.
            ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
                view.applyInsetToPadding(InsetEdge.TOP, insets, padding)

                (view as? FocusView)?.updateFocusRect(view.context)?.invalidate()

                if (isFirstTime) {
                    isFirstTime = false
                }

                insets
            }

            // This is called after the listener is installed, so the listener receives the
            // requested dispatch.
            requestInsetsWhenAttached()
        }

        helpImage?.applyInsetsToMargins(InsetEdge.TOP)
        helpText?.applyInsetsToMargins(InsetEdge.TOP)
        gotItButton?.applyInsetsToMargins(InsetEdge.BOTTOM)
    }

    private fun onGotItClick(v: View) {
        gotItClicked = true
        // With no activity attached, the safe call does nothing, though the flag is still set.
        activity?.onBackPressed()
    }

    // Leaving the screen without tapping the button still dismisses the help.
    override fun onPause() {
        super.onPause()
        // `isRemoving` skips fragments already leaving, for example after the button's back press.
        // `callOnClick` runs the listener set in `onViewCreated`, so dismissal goes through
        // `onGotItClick`.
        if (!gotItClicked && !isRemoving) {
            gotItButton?.callOnClick()
        }
    }
}
